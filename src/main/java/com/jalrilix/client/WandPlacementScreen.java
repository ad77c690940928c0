/*
 * Builds and runs the wand's client screen, which has three tabs: settings, stored schematics and
 * the materials for the placed schematic. init creates every widget once, at positions worked out
 * from the screen size. updateWidgetVisibility then decides which widgets are shown and enabled,
 * using activeTab, schematicView, settingsView, pendingDeleteName and the shared placement state.
 * It runs after each state change and on every tick. Schematic names and material rows are reread
 * from SchematicStorage and ClientSchematicPlacement every 40 ticks, or sooner after a save or
 * delete. A pending delete puts up a confirmation overlay that takes all clicks, scrolls and keys
 * until it is confirmed or cancelled.
 */
package com.jalrilix.client;

import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMaterials;
import com.jalrilix.schematic.SchematicPlacementUnits;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import org.lwjgl.glfw.GLFW;

public final class WandPlacementScreen extends Screen {
    /**
     * ARGB colours. Most carry the same E6 alpha byte, so the panel is drawn slightly translucent,
     * in line with the 0.90 alpha that init gives every widget.
     */
    private static final int PANEL_BACKGROUND = 0xE6C6C6C6;
    private static final int PANEL_HIGHLIGHT = 0xE6FFFFFF;
    private static final int PANEL_SHADOW = 0xE6555555;
    private static final int PANEL_DARK = 0xE6000000;
    private static final int SLOT_BACKGROUND = 0xE68B8B8B;
    private static final int SLOT_SELECTED = 0xE6C6C6C6;
    private static final int TEXT_DARK = 0xE6404040;
    private static final int TEXT_LIGHT = 0xE6FFFFFF;
    private static final int TEXT_MUTED = 0xE6666666;
    private static final int TEXT_SUCCESS = 0xE62E7D32;
    private static final int TEXT_ERROR = 0xE6B71C1C;
    private static final int SECTION_TITLE = 0xFF245A84;
    private static final int SECTION_ACCENT = 0xFF4C9AD4;
    private static final int SECTION_BACKGROUND = 0x3A4C9AD4;
    /**
     * Sets both the width of the tab column and how far the content area is pushed right of it, in
     * init.
     */
    private static final int TAB_WIDTH = 96;
    private static final int TAB_HEIGHT = 20;
    /**
     * Caps the number of schematic rows on screen and sets how many per-row materials buttons init
     * creates, so one button exists for each slot that can be shown.
     */
    private static final int MAX_VISIBLE_SCHEMATIC_ROWS = 11;
    /**
     * One value is shared by row drawing, the placement of the materials buttons and the
     * click-to-slot arithmetic in mouseClicked. Changing it keeps all three in step.
     */
    private static final int ROW_HEIGHT = 24;

    /**
     * The three left-column tabs. The button of the active tab is disabled so it reads as the
     * current one.
     */
    private enum Tab {
        SETTINGS,
        SCHEMATICS,
        MATERIAL_LIST
    }

    /**
     * Sub-pages of the schematics tab. LIST is the home page; INFO and PREVIEW_MATERIALS are
     * reached from a row and left through the back button or a tab switch.
     */
    private enum SchematicView {
        LIST,
        INFO,
        PREVIEW_MATERIALS
    }

    /**
     * Sub-pages of the settings tab. setTab does not reset this, so returning to settings shows
     * the sub-page last chosen.
     */
    private enum SettingsView {
        GENERAL,
        KEYBINDS
    }

    /**
     * These are instance fields, so each new screen opens on the schematic list with the general
     * settings page preselected.
     */
    private Tab activeTab = Tab.SCHEMATICS;
    private SchematicView schematicView = SchematicView.LIST;
    private SettingsView settingsView = SettingsView.GENERAL;
    /**
     * Layout values written only by init, which runs again on resize. Rendering, hit tests and the
     * per-row button placement all read them.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentBottom;
    private Button settingsTabButton;
    private Button settingsGeneralButton;
    private Button settingsKeybindsButton;
    private Button schematicsTabButton;
    private Button materialsTabButton;
    private Button loadButton;
    private Button saveButton;
    private Button deleteButton;
    private Button infoButton;
    private Button unloadButton;
    private Button confirmDeleteButton;
    private Button cancelDeleteButton;
    private Button backButton;
    private Button showInUiButton;
    private Button lockSchematicButton;
    private Button autoPlaceButton;
    private Button layerModeButton;
    private EditBox saveNameBox;
    /**
     * Slot i of this array always stands for schematic index schematicScroll + i, not for a fixed
     * schematic.
     */
    private final Button[] rowMaterialButtons = new Button[MAX_VISIBLE_SCHEMATIC_ROWS];

    /**
     * An immutable snapshot from the last successful listing. It is empty after a read error.
     */
    private List<String> schematicNames = List.of();
    /**
     * Null only when the list is empty or was just cleared. refreshSchematics falls back to the
     * first name whenever one exists.
     */
    private String selectedName;
    /**
     * Index of the first schematic row on screen, kept within 0..size minus visible rows by
     * clampSchematicScroll.
     */
    private int schematicScroll;
    private int materialScroll;
    /**
     * A schematic read straight from disk for the INFO and PREVIEW_MATERIALS pages. It is set back
     * to null whenever the view returns to LIST or the tab changes.
     */
    private SchematicData detailData;
    /**
     * Rows of the table currently shown: preview rows without inventory columns, or rows for the
     * loaded schematic with inventory columns.
     */
    private List<MaterialRow> materialRows = List.of();
    private String statusMessage = "";
    private boolean statusError;
    /**
     * Counts down once per tick from 100, set by setStatus. The message is drawn only while this
     * is positive.
     */
    private int statusTicks;
    /**
     * Tick counter for the periodic reload. Setting it to 30 brings the next reload forward to 10
     * ticks away.
     */
    private int refreshTicks;
    /**
     * Non-null exactly while the delete confirmation is open. It holds the name captured when the
     * delete was requested, so later selection changes cannot alter what gets deleted.
     */
    private String pendingDeleteName;

    public WandPlacementScreen() {
        super(Component.translatable("screen.jalrilix.wand"));
    }

    @Override
    protected void init() {
        super.init();
        // The panel is 24 px smaller than the screen but held between 300x230 and 680x410. For
        // example, a 400x250 screen gives maxWidth 376 and panelWidth 376, while maxHeight 226 is
        // raised to 230. On a very small screen the panel can end up larger than the screen, and
        // panelX goes negative.
        int maxWidth = Math.max(300, this.width - 24);
        int maxHeight = Math.max(230, this.height - 24);
        this.panelWidth = Math.min(680, maxWidth);
        this.panelHeight = Math.min(410, maxHeight);
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = (this.height - this.panelHeight) / 2;
        final int leftColumnX = this.panelX + 7;
        final int tabsY = this.panelY + 31;
        // The content area starts to the right of the tab column. contentBottom reserves 84 px at
        // the panel bottom for the save label, the name box and the action row. With panelWidth
        // 680, contentWidth is 680 - 96 - 21 = 563.
        this.contentX = this.panelX + TAB_WIDTH + 14;
        this.contentY = this.panelY + 31;
        this.contentWidth = this.panelWidth - TAB_WIDTH - 21;
        this.contentBottom = this.panelY + this.panelHeight - 84;

        // The three tab buttons are stacked 23 px apart, which leaves a 3 px gap between 20 px
        // buttons.
        this.settingsTabButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.tab.settings"),
                button -> this.setTab(Tab.SETTINGS)
        ).bounds(leftColumnX, tabsY, TAB_WIDTH, TAB_HEIGHT).build());
        this.schematicsTabButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.tab.schematics"),
                button -> this.setTab(Tab.SCHEMATICS)
        ).bounds(leftColumnX, tabsY + 23, TAB_WIDTH, TAB_HEIGHT).build());
        this.materialsTabButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.tab.material_list"),
                button -> this.setTab(Tab.MATERIAL_LIST)
        ).bounds(leftColumnX, tabsY + 46, TAB_WIDTH, TAB_HEIGHT).build());


        final int settingsSubTabY = this.contentY + 24;
        // Each settings sub-tab takes half of the content width less 19, held to 72..92. For
        // contentWidth 563 that is 544 / 2 = 272, capped to 92.
        final int settingsSubTabWidth = Math.min(92, Math.max(72, (this.contentWidth - 19) / 2));
        this.settingsGeneralButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.settings.general_tab"),
                button -> {
                    this.settingsView = SettingsView.GENERAL;
                    this.updateWidgetVisibility();
                }
        ).bounds(this.contentX + 8, settingsSubTabY, settingsSubTabWidth, 18).build());
        this.settingsKeybindsButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.settings.keybinds_tab"),
                button -> {
                    this.settingsView = SettingsView.KEYBINDS;
                    this.updateWidgetVisibility();
                }
        ).bounds(this.contentX + 12 + settingsSubTabWidth, settingsSubTabY, settingsSubTabWidth, 18).build());

        // Back returns to LIST and drops the detail data and preview rows, so the next open reads
        // the file from disk again. It sits at the top right of the content area.
        this.backButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.back"),
                button -> {
                    this.schematicView = SchematicView.LIST;
                    this.detailData = null;
                    this.materialRows = List.of();
                    this.materialScroll = 0;
                    this.updateWidgetVisibility();
                }
        ).bounds(this.contentX + Math.max(0, this.contentWidth - 58), this.contentY + 3, 54, 18).build());

        // The label set here is only a starting value. updateMaterialHudButtonLabel replaces it
        // from ClientMaterialHud's real state on every visibility pass.
        this.showInUiButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.material_hud.off"),
                button -> this.toggleMaterialHud()
        ).bounds(this.contentX + 8, this.contentY + 29, Math.min(138, Math.max(112, this.contentWidth - 16)), 20).build());
        // The three settings toggles change shared static client state and then run
        // updateWidgetVisibility, which also rewrites their labels to match the new state.
        this.lockSchematicButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.lock.off"),
                button -> {
                    ClientSchematicPlacement.toggleLocked();
                    this.updateWidgetVisibility();
                }
        ).bounds(this.contentX + 8, this.contentY + 82, Math.min(190, Math.max(120, this.contentWidth - 16)), 20).build());
        this.lockSchematicButton.setTooltip(Tooltip.create(Component.translatable("screen.jalrilix.lock.tooltip")));
        this.autoPlaceButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.auto_place.off"),
                button -> {
                    ClientWandState.toggleAutoPlace();
                    this.updateWidgetVisibility();
                }
        ).bounds(this.contentX + 8, this.contentY + 107, Math.min(190, Math.max(120, this.contentWidth - 16)), 20).build());
        this.autoPlaceButton.setTooltip(Tooltip.create(Component.translatable("screen.jalrilix.auto_place.tooltip")));
        this.layerModeButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.layer.whole"),
                button -> {
                    ClientSchematicPlacement.toggleLayerMode();
                    this.updateWidgetVisibility();
                }
        ).bounds(this.contentX + 8, this.contentY + 132, Math.min(190, Math.max(120, this.contentWidth - 16)), 20).build());
        this.layerModeButton.setTooltip(Tooltip.create(Component.translatable("screen.jalrilix.layer.tooltip")));

        // The save label sits 9 px below contentBottom and the box 12 px below the label.
        // renderSchematics later recovers the label position from the box's Y.
        final int saveLabelY = this.contentBottom + 9;
        final int saveBoxY = saveLabelY + 12;
        this.saveNameBox = new EditBox(this.font,
                this.contentX,
                saveBoxY,
                Math.max(80, this.contentWidth - 4),
                18,
                Component.translatable("screen.jalrilix.save_name"));
        // Limits typing to 80 characters. SchematicStorage.normalizeName still decides whether the
        // name is accepted when saving.
        this.saveNameBox.setMaxLength(80);
        this.saveNameBox.setHint(Component.translatable("screen.jalrilix.save_name_hint"));
        this.addRenderableWidget(this.saveNameBox);

        final int actionY = saveBoxY + 24;
        final int actionGap = 4;
        // Five action buttons share the width with four 4 px gaps, and each is at least 30 wide.
        // For contentWidth 563 each is (563 - 16) / 5 = 109.
        final int actionWidth = Math.max(30, (this.contentWidth - actionGap * 4) / 5);
        this.loadButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.load"),
                button -> this.loadSelected()
        ).bounds(this.contentX, actionY, actionWidth, 20).build());
        this.saveButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.save"),
                button -> this.saveSelection()
        ).bounds(this.contentX + actionWidth + actionGap, actionY, actionWidth, 20).build());
        this.deleteButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.delete"),
                button -> this.requestDeleteSelected()
        ).bounds(this.contentX + (actionWidth + actionGap) * 2, actionY, actionWidth, 20).build());
        this.infoButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.info"),
                button -> this.openInfoForSelected()
        ).bounds(this.contentX + (actionWidth + actionGap) * 3, actionY, actionWidth, 20).build());
        this.unloadButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.unload"),
                button -> {
                    ClientSchematicPlacement.unload();
                    this.setStatus(Component.translatable("screen.jalrilix.status.unloaded").getString(), false);
                    this.updateWidgetVisibility();

                }
        ).bounds(this.contentX + (actionWidth + actionGap) * 4, actionY, actionWidth, 20).build());

        // Two 92 px buttons with an 8 px gap are centred across the panel, 40 px below its middle.
        // That places them inside the 150 px dialog that renderDeleteConfirmation centres 4 px
        // above the middle.
        final int confirmWidth = 92;
        final int confirmGap = 8;
        final int confirmY = this.panelY + this.panelHeight / 2 + 40;
        final int confirmX = this.panelX + (this.panelWidth - (confirmWidth * 2 + confirmGap)) / 2;
        this.confirmDeleteButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.delete.confirm"),
                button -> this.confirmDeleteSelected()
        ).bounds(confirmX, confirmY, confirmWidth, 20).build());
        this.cancelDeleteButton = this.addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.delete.cancel"),
                button -> this.cancelDelete()
        ).bounds(confirmX + confirmWidth + confirmGap, confirmY, confirmWidth, 20).build());

        // The buttons start at 0,0, and updateWidgetVisibility moves each one onto its row every
        // time it runs. visibleSlot is a per-iteration final copy so each lambda keeps its own
        // slot number.
        for (int i = 0; i < this.rowMaterialButtons.length; i++) {
            final int visibleSlot = i;
            this.rowMaterialButtons[i] = this.addRenderableWidget(Button.builder(
                    Component.translatable("screen.jalrilix.materials_button"),
                    button -> this.openMaterialsForVisibleRow(visibleSlot)
            ).bounds(0, 0, 74, 18).build());
        }

        // Every widget gets the same 0.90 alpha as the translucent panel colours.
        this.settingsTabButton.setAlpha(0.90F);
        this.settingsGeneralButton.setAlpha(0.90F);
        this.settingsKeybindsButton.setAlpha(0.90F);
        this.schematicsTabButton.setAlpha(0.90F);
        this.materialsTabButton.setAlpha(0.90F);
        this.backButton.setAlpha(0.90F);
        this.showInUiButton.setAlpha(0.90F);
        this.lockSchematicButton.setAlpha(0.90F);
        this.autoPlaceButton.setAlpha(0.90F);
        this.layerModeButton.setAlpha(0.90F);
        this.loadButton.setAlpha(0.90F);
        this.saveButton.setAlpha(0.90F);
        this.deleteButton.setAlpha(0.90F);
        this.infoButton.setAlpha(0.90F);
        this.unloadButton.setAlpha(0.90F);
        this.confirmDeleteButton.setAlpha(0.90F);
        this.cancelDeleteButton.setAlpha(0.90F);
        this.saveNameBox.setAlpha(0.90F);
        for (Button button : this.rowMaterialButtons) {
            button.setAlpha(0.90F);
        }

        // The names must be loaded before the visibility pass, because whether each row button is
        // shown depends on schematicNames.size().
        this.refreshSchematics();
        this.updateWidgetVisibility();
    }

    /**
     * A tab switch always lands on the schematic LIST page with no detail data. The material rows
     * are built at once on the materials tab so its first frame does not wait for the 40-tick
     * reload.
     */
    private void setTab(Tab tab) {
        this.activeTab = tab;
        this.schematicView = SchematicView.LIST;
        this.materialScroll = 0;
        this.detailData = null;
        this.materialRows = List.of();
        if (tab == Tab.MATERIAL_LIST) {
            this.refreshLoadedMaterialRows();
        }
        this.updateWidgetVisibility();
    }

    /**
     * Derives the visible and active flags of every widget from the screen state, and moves the
     * row buttons onto their rows. The null check returns early when init has not built the
     * widgets yet.
     */
    private void updateWidgetVisibility() {
        if (this.settingsTabButton == null) {
            return;
        }

        // The active values set here, and those at the HUD, sub-tab and toggle buttons below, are
        // assigned again further down with the delete-confirmation condition added. The later
        // assignments are the ones that take effect.
        this.settingsTabButton.active = this.activeTab != Tab.SETTINGS;
        this.schematicsTabButton.active = this.activeTab != Tab.SCHEMATICS;
        this.materialsTabButton.active = this.activeTab != Tab.MATERIAL_LIST;

        final boolean settings = this.activeTab == Tab.SETTINGS;
        final boolean settingsGeneral = settings && this.settingsView == SettingsView.GENERAL;
        final boolean schematics = this.activeTab == Tab.SCHEMATICS;
        final boolean list = schematics && this.schematicView == SchematicView.LIST;
        // While this is true, the list controls are hidden and every other control is disabled, so
        // only the confirm and cancel buttons respond.
        final boolean confirmingDelete = this.pendingDeleteName != null;
        final boolean materialTab = this.activeTab == Tab.MATERIAL_LIST;
        // The HUD toggle can act only when a placed schematic exists to take its materials from.
        final boolean loadedMaterialTab = materialTab && ClientSchematicPlacement.hasLoadedSchematic();

        this.backButton.visible = schematics && this.schematicView != SchematicView.LIST;
        this.showInUiButton.visible = materialTab;
        this.showInUiButton.active = loadedMaterialTab;

        this.settingsGeneralButton.visible = settings;
        this.settingsKeybindsButton.visible = settings;
        this.settingsGeneralButton.active = this.settingsView != SettingsView.GENERAL;
        this.settingsKeybindsButton.active = this.settingsView != SettingsView.KEYBINDS;
        this.lockSchematicButton.visible = settingsGeneral;
        this.autoPlaceButton.visible = settingsGeneral;
        this.layerModeButton.visible = settingsGeneral;
        this.lockSchematicButton.active = ClientSchematicPlacement.hasLoadedSchematic();
        this.autoPlaceButton.active = true;
        this.layerModeButton.active = ClientSchematicPlacement.hasLoadedSchematic();
        this.updatePlacementButtonLabels();
        this.updateMaterialHudButtonLabel();

        // The name box and the five action buttons exist only on the LIST page, and they disappear
        // behind the confirmation overlay.
        this.saveNameBox.setVisible(list && !confirmingDelete);
        this.loadButton.visible = list && !confirmingDelete;
        this.saveButton.visible = list && !confirmingDelete;
        this.deleteButton.visible = list && !confirmingDelete;
        this.infoButton.visible = list && !confirmingDelete;
        this.unloadButton.visible = list && !confirmingDelete;
        this.confirmDeleteButton.visible = confirmingDelete;
        this.cancelDeleteButton.visible = confirmingDelete;

        this.loadButton.active = list && this.selectedName != null && !confirmingDelete;
        this.deleteButton.active = list && this.selectedName != null && !confirmingDelete;
        this.infoButton.active = list && this.selectedName != null && !confirmingDelete;
        // Unload depends only on whether something is loaded, not on the row selected in the list.
        this.unloadButton.active = ClientSchematicPlacement.hasLoadedSchematic() && !confirmingDelete;
        this.settingsTabButton.active = !confirmingDelete && this.activeTab != Tab.SETTINGS;
        this.schematicsTabButton.active = !confirmingDelete && this.activeTab != Tab.SCHEMATICS;
        this.materialsTabButton.active = !confirmingDelete && this.activeTab != Tab.MATERIAL_LIST;
        this.backButton.active = !confirmingDelete;
        this.showInUiButton.active = !confirmingDelete && loadedMaterialTab;
        this.settingsGeneralButton.active = !confirmingDelete && this.settingsView != SettingsView.GENERAL;
        this.settingsKeybindsButton.active = !confirmingDelete && this.settingsView != SettingsView.KEYBINDS;
        this.lockSchematicButton.active = !confirmingDelete && ClientSchematicPlacement.hasLoadedSchematic();
        this.autoPlaceButton.active = !confirmingDelete;
        this.layerModeButton.active = !confirmingDelete && ClientSchematicPlacement.hasLoadedSchematic();

        // Looks up the wand selection of the local player by UUID. With no player, selection stays
        // null and Save stays disabled.
        final Selection selection = Minecraft.getInstance().player == null
                ? null
                : SelectionManager.get(Minecraft.getInstance().player.getUUID()).orElse(null);
        // Save needs a complete selection and a non-blank name. tick calls this method every tick,
        // so typing a name enables the button within one tick.
        this.saveButton.active = list && !confirmingDelete && selection != null && selection.isComplete() && !this.saveNameBox.getValue().isBlank();

        for (int i = 0; i < this.rowMaterialButtons.length; i++) {
            final Button button = this.rowMaterialButtons[i];
            final int absoluteIndex = this.schematicScroll + i;
            // A button shows only when its slot holds a real schematic and fits the current panel
            // height. With scroll 3 and 5 names, slot 2 maps to index 5, which is not below 5, so
            // that button hides.
            button.visible = list && !confirmingDelete && absoluteIndex < this.schematicNames.size() && rowFits(i);
            if (button.visible) {
                final int rowY = schematicListTop() + i * ROW_HEIGHT;
                // The button sits 80 px in from the content's right edge and 3 px below the row
                // top, inside the 22 px row body.
                button.setX(this.contentX + this.contentWidth - 80);
                button.setY(rowY + 3);
            }
        }
    }

    /**
     * Rewrites the three toggle labels from the shared placement and wand state. keyPressed also
     * calls it after a layer change. It returns early when init has not built the buttons.
     */
    private void updatePlacementButtonLabels() {
        if (this.lockSchematicButton == null || this.autoPlaceButton == null || this.layerModeButton == null) {
            return;
        }
        this.lockSchematicButton.setMessage(Component.translatable(ClientSchematicPlacement.isLocked()
                ? "screen.jalrilix.lock.on"
                : "screen.jalrilix.lock.off"));
        this.autoPlaceButton.setMessage(Component.translatable(ClientWandState.isAutoPlaceEnabled()
                ? "screen.jalrilix.auto_place.on"
                : "screen.jalrilix.auto_place.off"));
        if (!ClientSchematicPlacement.isLayerMode()) {
            this.layerModeButton.setMessage(Component.translatable("screen.jalrilix.layer.whole"));
        } else {
            // Adds one to currentLayer() before showing it, so an index of 0 in a 12-layer
            // schematic is shown as 1 next to 12.
            this.layerModeButton.setMessage(Component.translatable(
                    "screen.jalrilix.layer.single",
                    ClientSchematicPlacement.currentLayer() + 1,
                    ClientSchematicPlacement.layerCount()));
        }
    }

    /**
     * The label follows ClientMaterialHud.isVisible() instead of a field on this screen, so it
     * stays right when the HUD is shown or hidden elsewhere.
     */
    private void updateMaterialHudButtonLabel() {
        if (this.showInUiButton == null) {
            return;
        }

        final boolean hudVisible = ClientMaterialHud.isVisible();
        this.showInUiButton.setMessage(Component.translatable(hudVisible
                ? "screen.jalrilix.material_hud.on"
                : "screen.jalrilix.material_hud.off"));
    }

    /**
     * Shows or hides the materials HUD for the schematic currently in view. It does nothing unless
     * both a data object and a name come back from the two lookups below.
     */
    private void toggleMaterialHud() {
        final SchematicData data = this.currentMaterialViewData();
        final String viewingName = this.currentMaterialViewName();
        if (data == null || viewingName == null) {
            return;
        }

        if (ClientMaterialHud.isVisible()) {
            ClientMaterialHud.hide();
        } else {
            ClientMaterialHud.show(viewingName, data);
        }

        this.updateMaterialHudButtonLabel();
    }

    /**
     * On the materials tab this returns the placed schematic. On a materials preview it returns
     * the file read from disk. On any other page it returns null.
     */
    private SchematicData currentMaterialViewData() {
        if (this.activeTab == Tab.MATERIAL_LIST && ClientSchematicPlacement.hasLoadedSchematic()) {
            return ClientSchematicPlacement.schematic();
        }
        if (this.activeTab == Tab.SCHEMATICS && this.schematicView == SchematicView.PREVIEW_MATERIALS) {
            return this.detailData;
        }
        return null;
    }

    /**
     * Pairs with currentMaterialViewData. The name comes from the placement for the loaded
     * schematic and from the list selection for a preview.
     */
    private String currentMaterialViewName() {
        if (this.activeTab == Tab.MATERIAL_LIST && ClientSchematicPlacement.hasLoadedSchematic()) {
            return ClientSchematicPlacement.loadedName();
        }
        if (this.activeTab == Tab.SCHEMATICS && this.schematicView == SchematicView.PREVIEW_MATERIALS) {
            return this.selectedName;
        }
        return null;
    }

    /**
     * Each tick counts down the status message, then every 40 ticks rereads whichever list the
     * current page shows. It ends with a visibility pass so button states follow changes made
     * outside this screen, such as a selection becoming complete.
     */
    @Override
    public void tick() {
        super.tick();

        if (this.statusTicks > 0) {
            this.statusTicks--;
        }

        // 40 ticks is about two seconds at the normal 20 ticks per second. Only the LIST page and
        // the materials tab reload; the INFO and preview pages keep the data they read on opening.
        this.refreshTicks++;
        if (this.refreshTicks >= 40) {
            this.refreshTicks = 0;
            if (this.activeTab == Tab.SCHEMATICS && this.schematicView == SchematicView.LIST) {
                this.refreshSchematics();
            } else if (this.activeTab == Tab.MATERIAL_LIST) {
                this.refreshLoadedMaterialRows();
            }
        }

        this.updateWidgetVisibility();
    }

    /**
     * Rereads the stored names. It keeps the current selection if that name still exists, and
     * otherwise selects the first name. On an IOException the list is emptied and the error is
     * shown as a status message.
     */
    private void refreshSchematics() {
        try {
            final List<String> names = SchematicStorage.listNames();
            // A copy, so later changes to the returned list cannot reach the screen's state.
            this.schematicNames = List.copyOf(names);
            if (this.selectedName != null && !this.schematicNames.contains(this.selectedName)) {
                this.selectedName = null;
            }
            if (this.selectedName == null && !this.schematicNames.isEmpty()) {
                this.selectedName = this.schematicNames.get(0);
            }
            // The list may have shrunk, so the scroll is pulled back into range. For example, with
            // 12 names, 10 visible rows and scroll 5, the scroll becomes 2.
            this.clampSchematicScroll();
        } catch (IOException exception) {
            this.schematicNames = List.of();
            this.selectedName = null;
            this.setStatus("Could not read schematics: " + exception.getMessage(), true);
        }
        this.updateWidgetVisibility();
    }

    /**
     * ClientSchematicPlacement.load reports success as a boolean, which picks between the success
     * and error status. A failed load leaves the current placement state as it was.
     */
    private void loadSelected() {
        if (this.selectedName == null) {
            return;
        }

        if (ClientSchematicPlacement.load(this.selectedName)) {
            this.setStatus("Loaded " + this.selectedName, false);
        } else {
            this.setStatus("Could not load " + this.selectedName, true);
        }
        this.updateWidgetVisibility();
    }

    /**
     * Asks for the current selection to be saved under the typed name by sending a command through
     * the player's connection. It fails with a status message when there is no connection or the
     * name is blank.
     */
    private void saveSelection() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player.connection == null) {
            this.setStatus("Not connected to a world.", true);
            return;
        }

        final String rawName = this.saveNameBox.getValue().trim();
        if (rawName.isBlank()) {
            this.setStatus("Enter a schematic name first.", true);
            return;
        }

        try {
            // normalizeName may reject the name with IllegalArgumentException, whose message
            // becomes the error status. On success the normalized form replaces the box text and
            // becomes the selection, so the row is already selected once it shows up in the list.
            final String safeName = SchematicStorage.normalizeName(rawName);
            minecraft.player.connection.sendCommand("jalrilix save " + safeName);
            this.selectedName = safeName;
            this.saveNameBox.setValue(safeName);
            // Brings the next list reload forward to 10 ticks from now instead of up to 40.
            this.refreshTicks = 30;
            this.setStatus("Saving " + safeName + "...", false);
        } catch (IllegalArgumentException exception) {
            this.setStatus(exception.getMessage(), true);
        }
    }

    /**
     * Starts the confirmation step only, and nothing is deleted yet. Taking focus off the name box
     * means isTypingSchematicName is false while the overlay is up.
     */
    private void requestDeleteSelected() {
        if (this.selectedName == null) {
            return;
        }

        this.pendingDeleteName = this.selectedName;
        this.saveNameBox.setFocused(false);
        this.updateWidgetVisibility();
    }

    /**
     * Closes the overlay without touching storage. The selection stays as it was.
     */
    private void cancelDelete() {
        this.pendingDeleteName = null;
        this.updateWidgetVisibility();
    }

    /**
     * Deletes the pending file through SchematicStorage once the user confirms. Without a player
     * connection the request is dropped as if cancelled.
     */
    private void confirmDeleteSelected() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (this.pendingDeleteName == null || minecraft.player == null || minecraft.player.connection == null) {
            this.cancelDelete();
            return;
        }

        try {
            final String safeName = SchematicStorage.normalizeName(this.pendingDeleteName);
            final boolean deleted = SchematicStorage.delete(safeName);
            // If the deleted file is the one currently placed, the placement is unloaded and the
            // HUD is hidden, so neither keeps showing a schematic that no longer exists.
            if (ClientSchematicPlacement.hasLoadedSchematic() && safeName.equals(ClientSchematicPlacement.loadedName())) {
                ClientSchematicPlacement.unload();
                ClientMaterialHud.hide();
            }
            this.pendingDeleteName = null;
            // Clearing the selection lets the following refreshSchematics select the first
            // remaining name.
            this.selectedName = null;
            this.refreshTicks = 30;
            // delete returns false when no such file existed. That case is shown as an error
            // status, with the flag passed as !deleted.
            this.setStatus(deleted ? "Deleted " + safeName + ".jalrilix" : "Schematic not found: " + safeName, !deleted);
            this.refreshSchematics();
            this.updateWidgetVisibility();
        } catch (IllegalArgumentException | IOException exception) {
            this.pendingDeleteName = null;
            this.setStatus(exception.getMessage(), true);
            this.updateWidgetVisibility();
        }
    }

    /**
     * Reads the selected file straight from disk, separately from whatever is placed, and switches
     * to the INFO page. If reading fails, the page stays on LIST and shows the error.
     */
    private void openInfoForSelected() {
        if (this.selectedName == null) {
            return;
        }

        try {
            this.detailData = this.loadLocal(this.selectedName);
            this.schematicView = SchematicView.INFO;
            this.materialRows = List.of();
            this.materialScroll = 0;
            this.updateWidgetVisibility();
        } catch (IOException | IllegalArgumentException exception) {
            this.setStatus("Could not read schematic: " + exception.getMessage(), true);
        }
    }

    /**
     * Turns a visible slot into a list index using the current scroll, and makes that row the
     * selection. It then opens the preview table for it, built from block totals only, without
     * inventory columns.
     */
    private void openMaterialsForVisibleRow(int visibleSlot) {
        final int absoluteIndex = this.schematicScroll + visibleSlot;
        if (absoluteIndex < 0 || absoluteIndex >= this.schematicNames.size()) {
            return;
        }

        this.selectedName = this.schematicNames.get(absoluteIndex);
        try {
            this.detailData = this.loadLocal(this.selectedName);
            this.schematicView = SchematicView.PREVIEW_MATERIALS;
            this.materialRows = buildMaterialRows(this.detailData, false);
            this.materialScroll = 0;
            this.updateWidgetVisibility();
        } catch (IOException | IllegalArgumentException exception) {
            this.setStatus("Could not read materials: " + exception.getMessage(), true);
        }
    }

    /**
     * Passes the block registry so the stored block entries can be read back as Block values.
     */
    private SchematicData loadLocal(String name) throws IOException {
        return SchematicStorage.load(name, BuiltInRegistries.BLOCK);
    }

    /**
     * Rebuilds the materials-tab table from the placed schematic with inventory columns. It
     * empties the table and resets the scroll when nothing is loaded.
     */
    private void refreshLoadedMaterialRows() {
        if (!ClientSchematicPlacement.hasLoadedSchematic()) {
            this.materialRows = List.of();
            this.materialScroll = 0;
            return;
        }

        this.materialRows = buildMaterialRows(ClientSchematicPlacement.schematic(), true);
        // Only the loose clamp runs here. renderMaterialTable narrows the scroll to the rows that
        // actually fit.
        this.clampMaterialScroll();
    }

    /**
     * Builds one row per block type with its required count, sorted by display name ignoring case.
     * With includeInventory each row also gets the amount the player carries and the shortfall.
     * Without it both are -1.
     */
    private List<MaterialRow> buildMaterialRows(SchematicData data, boolean includeInventory) {
        final Map<Block, Long> required;
        // Remaining-material counting is used only when the data is the same object as the placed
        // schematic and a level exists. Otherwise all blocks in the schematic are counted.
        if (!includeInventory || data != ClientSchematicPlacement.schematic() || Minecraft.getInstance().level == null) {
            required = SchematicMaterials.countBlocks(data);
        } else {
            // Uses the placement's transforms and world positions to compare each schematic block
            // with the block now in the level. The required amounts therefore shrink as the build
            // progresses.
            required = SchematicPlacementUnits.countRemainingMaterials(
                    data,
                    ClientSchematicPlacement::transformedState,
                    ClientSchematicPlacement::worldPos,
                    Minecraft.getInstance().level::getBlockState);
        }
        final List<MaterialRow> rows = new ArrayList<>(required.size());
        for (Map.Entry<Block, Long> entry : required.entrySet()) {
            final Block block = entry.getKey();
            final long requiredCount = entry.getValue();
            final long inventoryCount = includeInventory ? this.countInInventory(block) : -1L;
            // The shortfall never goes below zero. Needing 64 and holding 10 gives 54; needing 64
            // and holding 80 gives 0.
            final long missingCount = includeInventory ? Math.max(0L, requiredCount - inventoryCount) : -1L;
            rows.add(new MaterialRow(block, block.getName().getString(), requiredCount, inventoryCount, missingCount));
        }
        rows.sort(Comparator.comparing(MaterialRow::name, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(rows);
    }

    private long countInInventory(Block block) {
        return ClientInventoryMaterialCounter.count(Minecraft.getInstance(), block);
    }

    /**
     * Drawing order sets layering: panel, header, page content, status line, then the confirmation
     * overlay. super draws the widgets last, so the confirm and cancel buttons appear on top of
     * the overlay, while the list controls are already hidden beneath it.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.drawMainPanel(graphics);
        this.drawHeader(graphics);

        switch (this.activeTab) {
            case SETTINGS -> this.renderSettings(graphics);
            case SCHEMATICS -> this.renderSchematics(graphics, mouseX, mouseY);
            case MATERIAL_LIST -> this.renderLoadedMaterials(graphics);
        }

        this.renderStatus(graphics);
        if (this.pendingDeleteName != null) {
            this.renderDeleteConfirmation(graphics);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the confirmation box: at most 390 px wide and always 56 px narrower than the panel
     * when the panel is small, centred and lifted 4 px. The first fill darkens the panel from just
     * under the header line down.
     */
    private void renderDeleteConfirmation(GuiGraphicsExtractor graphics) {
        final int dialogWidth = Math.min(390, this.panelWidth - 56);
        final int dialogHeight = 150;
        final int dialogX = this.panelX + (this.panelWidth - dialogWidth) / 2;
        final int dialogY = this.panelY + (this.panelHeight - dialogHeight) / 2 - 4;
        final int right = dialogX + dialogWidth;
        final int bottom = dialogY + dialogHeight;
        final int centerX = dialogX + dialogWidth / 2;

        graphics.fill(this.panelX + 3, this.panelY + 24, this.panelX + this.panelWidth - 3, this.panelY + this.panelHeight - 3, 0xC0000000);
        graphics.fill(dialogX, dialogY, right, bottom, 0xFF1D1D1D);
        graphics.fill(dialogX + 2, dialogY + 2, right - 2, bottom - 2, 0xFFC6C6C6);
        graphics.fill(dialogX + 4, dialogY + 4, right - 4, dialogY + 24, 0xFF343434);
        graphics.horizontalLine(dialogX + 2, right - 3, dialogY + 2, 0xFFFFFFFF);
        graphics.verticalLine(dialogX + 2, dialogY + 2, bottom - 3, 0xFFFFFFFF);
        graphics.horizontalLine(dialogX + 2, right - 3, bottom - 3, 0xFF4C4C4C);
        graphics.verticalLine(right - 3, dialogY + 2, bottom - 3, 0xFF4C4C4C);

        final String title = Component.translatable("screen.jalrilix.delete.confirm_title").getString();
        final String name = this.pendingDeleteName == null ? "" : this.pendingDeleteName;
        // The name is cut with an ellipsis to 52 px less than the dialog width, so a long name
        // cannot run past the border.
        final String shownName = trimToWidth(name, dialogWidth - 52);
        final String warning = Component.translatable("screen.jalrilix.delete.confirm_warning").getString();

        graphics.centeredText(this.font, title, centerX, dialogY + 11, 0xFFFF7777);
        graphics.horizontalLine(dialogX + 18, right - 19, dialogY + 35, 0xFF8B8B8B);
        graphics.centeredText(this.font, Component.translatable("screen.jalrilix.delete.confirm_prompt"), centerX, dialogY + 50, 0xFF202020);
        graphics.centeredText(this.font, shownName, centerX, dialogY + 71, 0xFF2D5F8A);
        graphics.centeredText(this.font, warning, centerX, dialogY + 94, 0xFFB02020);
    }

    /**
     * Draws the outer panel as nested fills plus light and dark one-pixel edges, then a sunken
     * frame from just around the content area to 7 px before the panel's right edge.
     */
    private void drawMainPanel(GuiGraphicsExtractor graphics) {
        graphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL_DARK);
        graphics.fill(this.panelX + 1, this.panelY + 1, this.panelX + this.panelWidth - 1, this.panelY + this.panelHeight - 1, PANEL_BACKGROUND);
        graphics.horizontalLine(this.panelX + 2, this.panelX + this.panelWidth - 3, this.panelY + 2, PANEL_HIGHLIGHT);
        graphics.verticalLine(this.panelX + 2, this.panelY + 2, this.panelY + this.panelHeight - 3, PANEL_HIGHLIGHT);
        graphics.horizontalLine(this.panelX + 2, this.panelX + this.panelWidth - 3, this.panelY + this.panelHeight - 3, PANEL_SHADOW);
        graphics.verticalLine(this.panelX + this.panelWidth - 3, this.panelY + 2, this.panelY + this.panelHeight - 3, PANEL_SHADOW);

        this.drawRecessedPanel(graphics,
                this.contentX - 4,
                this.contentY - 4,
                this.panelX + this.panelWidth - 7,
                this.contentBottom + 3);
    }

    /**
     * The title box is 118 px wide, and the second word starts 7 px after the measured width of
     * the first. The loaded-schematic text is right-aligned to the panel edge but never starts
     * left of the title box plus 8 px.
     */
    private void drawHeader(GuiGraphicsExtractor graphics) {
        final int titleX = this.panelX + 9;
        final int titleY = this.panelY + 6;
        final int titleRight = titleX + 118;
        graphics.fill(titleX, titleY, titleRight, titleY + 15, 0xC83A4A56);
        graphics.fill(titleX, titleY, titleX + 3, titleY + 15, SECTION_ACCENT);
        final String title = "JALRILIX";
        graphics.text(this.font, title, titleX + 8, titleY + 4, 0xFF8BC8F2, false);
        final int secondHalfX = titleX + 8 + this.font.width(title) + 7;
        graphics.text(this.font, "WAND", secondHalfX, titleY + 4, TEXT_LIGHT, false);

        // Shows the name stored in the placed schematic's metadata, which is not necessarily the
        // file name from loadedName().
        final String loaded = ClientSchematicPlacement.hasLoadedSchematic()
                ? ClientSchematicPlacement.schematic().metadata().name()
                : Component.translatable("screen.jalrilix.none_loaded").getString();
        final String status = Component.translatable("screen.jalrilix.loaded", loaded).getString();
        // Width left for the loaded text after the title area. For panelWidth 680 that is 680 - 96
        // - 162 = 422, and it never drops below 70.
        final int statusMaxWidth = Math.max(70, this.panelWidth - TAB_WIDTH - 162);
        final String shownStatus = trimToWidth(status, statusMaxWidth);
        final int statusX = this.panelX + this.panelWidth - 9 - this.font.width(shownStatus);
        graphics.text(this.font, shownStatus, Math.max(titleRight + 8, statusX), this.panelY + 9, TEXT_MUTED, false);
        graphics.horizontalLine(this.panelX + 8, this.panelX + this.panelWidth - 9, this.panelY + 22, PANEL_SHADOW);
        graphics.horizontalLine(this.panelX + 8, this.panelX + this.panelWidth - 9, this.panelY + 23, PANEL_HIGHLIGHT);
    }

    /**
     * Draws the text of the settings page around the toggle buttons that init placed. The mode and
     * step lines at contentY+57 and +71 fall between the sub-tab row and the lock button at
     * contentY+82. The help text at contentY+177 falls below the layer button.
     */
    private void renderSettings(GuiGraphicsExtractor graphics) {
        final int x = this.contentX + 8;
        final int y = this.contentY + 7;
        this.drawSectionHeading(graphics, Component.translatable("screen.jalrilix.settings.title").getString(), x, y);

        if (this.settingsView == SettingsView.KEYBINDS) {
            // The key list starts 49 px below the heading, just under the sub-tab buttons, which
            // end at contentY+42.
            this.renderKeybinds(graphics, x, y + 49);
            return;
        }

        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.mode",
                        ClientWandState.isSelectMode()
                                ? Component.translatable("mode.jalrilix.select")
                                : Component.translatable("mode.jalrilix.build")),
                x, y + 50, TEXT_DARK, false);
        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.step",
                        ClientWandState.movementStep()),
                x, y + 64, TEXT_DARK, false);
        final int helpY = y + 170;
        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.controls_help"), x, helpY, TEXT_DARK, false);
        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.lock_help"), x, helpY + 14, TEXT_MUTED, false);
        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.auto_place_help"), x, helpY + 28, TEXT_MUTED, false);
        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.layer_help"), x, helpY + 42, TEXT_MUTED, false);
        graphics.text(this.font, Component.translatable("screen.jalrilix.settings.layer_keys_help"), x, helpY + 56, TEXT_MUTED, false);
    }

    /**
     * Lists the controls as key and description pairs. Each call returns the next Y, so the 15
     * lines sit 11 px apart. Key names come from the current key bindings, while the mouse and
     * Shift+scroll entries are fixed text.
     */
    private void renderKeybinds(GuiGraphicsExtractor graphics, int x, int y) {
        this.drawSubHeading(graphics, Component.translatable("screen.jalrilix.settings.keybinds_title").getString(), x, y);
        int row = y + 18;
        final int rowHeight = 11;
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.OPEN_WAND_UI), Component.translatable("screen.jalrilix.keybind.open_ui").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, "Shift + Scroll", Component.translatable("screen.jalrilix.keybind.switch_mode").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, "LMB", Component.translatable("screen.jalrilix.keybind.left_mouse").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, "RMB", Component.translatable("screen.jalrilix.keybind.right_mouse").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MOVE_FORWARD), Component.translatable("screen.jalrilix.keybind.forward").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MOVE_BACKWARD), Component.translatable("screen.jalrilix.keybind.backward").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MOVE_LEFT), Component.translatable("screen.jalrilix.keybind.left").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MOVE_RIGHT), Component.translatable("screen.jalrilix.keybind.right").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MOVE_UP), Component.translatable("screen.jalrilix.keybind.page_up").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MOVE_DOWN), Component.translatable("screen.jalrilix.keybind.page_down").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.ROTATE_LEFT), Component.translatable("screen.jalrilix.keybind.rotate_left").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.ROTATE_RIGHT), Component.translatable("screen.jalrilix.keybind.rotate_right").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MIRROR_X), Component.translatable("screen.jalrilix.keybind.mirror_x").getString(), rowHeight);
        row = this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.MIRROR_Z), Component.translatable("screen.jalrilix.keybind.mirror_z").getString(), rowHeight);
        this.drawKeybindLine(graphics, x, row, keyName(JalrilixKeyMappings.TOGGLE_MOVE_STEP), Component.translatable("screen.jalrilix.keybind.step").getString(), rowHeight);
    }

    /**
     * The key column is a third of the content width held to 72..105, and the description is
     * trimmed to what remains. For contentWidth 563 the key column is 187, capped to 105.
     */
    private int drawKeybindLine(GuiGraphicsExtractor graphics, int x, int y, String key, String description, int rowHeight) {
        final String keyText = key + ":";
        final int keyWidth = Math.min(105, Math.max(72, this.contentWidth / 3));
        graphics.text(this.font, trimToWidth(keyText, keyWidth - 4), x, y, TEXT_DARK, false);
        graphics.text(this.font, trimToWidth(description, Math.max(40, this.contentWidth - keyWidth - 12)), x + keyWidth, y, TEXT_MUTED, false);
        return y + rowHeight;
    }

    /**
     * Shows whatever key the mapping is bound to now, so a rebound key is listed correctly.
     */
    private static String keyName(KeyMapping mapping) {
        return mapping.getTranslatedKeyMessage().getString();
    }

    /**
     * Draws the active schematics sub-page. On LIST it also draws the separator and the "save as"
     * label, placed from the name box's actual Y so they follow the layout init chose.
     */
    private void renderSchematics(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        switch (this.schematicView) {
            case LIST -> this.renderSchematicList(graphics, mouseX, mouseY);
            case INFO -> this.renderSchematicInfo(graphics);
            case PREVIEW_MATERIALS -> this.renderPreviewMaterials(graphics);
        }

        if (this.schematicView == SchematicView.LIST) {
            final int saveLabelY = this.saveNameBox.getY() - 12;
            graphics.horizontalLine(this.contentX, this.contentX + this.contentWidth - 4, saveLabelY - 6, PANEL_SHADOW);
            graphics.horizontalLine(this.contentX, this.contentX + this.contentWidth - 4, saveLabelY - 5, PANEL_HIGHLIGHT);
            graphics.text(this.font, Component.translatable("screen.jalrilix.save_as"), this.contentX + 2, saveLabelY, TEXT_DARK, false);
        }
    }

    /**
     * Draws the visible slice of names from schematicScroll on, marking the selected row, the
     * hovered row and, with a green asterisk, the placed schematic. Each name is trimmed to leave
     * 98 px for the materials button on the right of its row.
     */
    private void renderSchematicList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        final int headerY = this.contentY + 5;
        this.drawSectionHeading(graphics,
                Component.translatable("screen.jalrilix.schematics.title", this.schematicNames.size()).getString(),
                this.contentX + 4,
                headerY);

        if (this.schematicNames.isEmpty()) {
            graphics.text(this.font, Component.translatable("screen.jalrilix.schematics.empty"), this.contentX + 8, this.schematicListTop() + 8, TEXT_MUTED, false);
            return;
        }

        final int visibleRows = this.visibleSchematicRows();
        for (int visibleSlot = 0; visibleSlot < visibleRows; visibleSlot++) {
            final int index = this.schematicScroll + visibleSlot;
            if (index >= this.schematicNames.size()) {
                break;
            }

            final String name = this.schematicNames.get(index);
            final int rowY = this.schematicListTop() + visibleSlot * ROW_HEIGHT;
            final int left = this.contentX + 3;
            final int right = this.contentX + this.contentWidth - 4;
            final int bottom = rowY + ROW_HEIGHT - 2;
            final boolean selected = name.equals(this.selectedName);
            // The hover test stops at the row's 22 px body, so the 2 px gap between rows
            // highlights nothing.
            final boolean hovered = mouseX >= left && mouseX < right && mouseY >= rowY && mouseY < bottom;
            this.drawListRow(graphics, left, rowY, right, bottom, selected, hovered);

            final int maxNameWidth = Math.max(20, this.contentWidth - 98);
            final String shown = trimToWidth(name, maxNameWidth);
            graphics.text(this.font, shown, this.contentX + 9, rowY + 8, TEXT_DARK, false);
            if (ClientSchematicPlacement.hasLoadedSchematic() && name.equals(ClientSchematicPlacement.loadedName())) {
                graphics.text(this.font, "*", this.contentX + 2, rowY + 8, TEXT_SUCCESS, false);
            }
        }

        // Shows the range on screen only when the list is longer than the visible rows. Scroll 2
        // with 11 visible rows and 20 names reads "3-13 / 20".
        if (this.schematicNames.size() > visibleRows) {
            final Component scroll = Component.literal((this.schematicScroll + 1) + "-"
                    + Math.min(this.schematicNames.size(), this.schematicScroll + visibleRows)
                    + " / " + this.schematicNames.size());
            graphics.text(this.font, scroll, this.contentX + this.contentWidth - 4 - this.font.width(scroll), this.contentBottom - 10, TEXT_MUTED, false);
        }
    }

    /**
     * Shows the detail file's metadata, size and counts. Both counts are recomputed from
     * detailData on every frame, and the labels are fixed English strings.
     */
    private void renderSchematicInfo(GuiGraphicsExtractor graphics) {
        if (this.detailData == null) {
            return;
        }

        final int x = this.contentX + 7;
        int y = this.contentY + 7;
        final long blocks = SchematicMaterials.countNonAirBlocks(this.detailData);
        final int types = SchematicMaterials.countBlocks(this.detailData).size();

        graphics.text(this.font, this.detailData.metadata().name(), x, y, TEXT_DARK, false);
        y += 20;
        this.drawInfoLine(graphics, x, y, "Author", this.detailData.metadata().author());
        y += 14;
        this.drawInfoLine(graphics, x, y, "Minecraft", this.detailData.metadata().minecraftVersion());
        y += 14;
        this.drawInfoLine(graphics, x, y, "Size", this.detailData.sizeX() + " x " + this.detailData.sizeY() + " x " + this.detailData.sizeZ());
        y += 14;
        this.drawInfoLine(graphics, x, y, "Blocks", Long.toString(blocks));
        y += 14;
        this.drawInfoLine(graphics, x, y, "Material types", Integer.toString(types));
        y += 14;
        this.drawInfoLine(graphics, x, y, "Format", Integer.toString(this.detailData.metadata().formatVersion()));
    }

    /**
     * The heading is trimmed to leave 78 px for the back button at the top right, and the table
     * starts 28 px below the content top.
     */
    private void renderPreviewMaterials(GuiGraphicsExtractor graphics) {
        if (this.detailData == null) {
            return;
        }

        final String name = "Materials - " + this.detailData.metadata().name();
        this.drawSectionHeading(graphics, trimToWidth(name, Math.max(40, this.contentWidth - 78)), this.contentX + 7, this.contentY + 7);
        this.renderMaterialTable(graphics, this.materialRows, false, this.contentY + 28);
    }

    /**
     * The help text at contentY+60 falls just below the HUD toggle button, which ends at
     * contentY+49. When something is loaded, the table starts at contentY+94.
     */
    private void renderLoadedMaterials(GuiGraphicsExtractor graphics) {
        final int x = this.contentX + 7;
        int y = this.contentY + 7;
        this.drawSectionHeading(graphics, Component.translatable("screen.jalrilix.materials.title").getString(), x, y);

        final String hudHelp = Component.translatable("screen.jalrilix.materials.hud_help").getString();
        graphics.text(this.font, trimToWidth(hudHelp, Math.max(80, this.contentWidth - 18)), x, y + 53, TEXT_MUTED, false);

        if (!ClientSchematicPlacement.hasLoadedSchematic()) {
            graphics.text(this.font, Component.translatable("screen.jalrilix.materials.none"), x, y + 73, TEXT_DARK, false);
            graphics.text(this.font, trimToWidth(Component.translatable("screen.jalrilix.materials.load_first").getString(), Math.max(80, this.contentWidth - 18)), x, y + 89, TEXT_MUTED, false);
            return;
        }

        final SchematicData data = ClientSchematicPlacement.schematic();
        final String schematicName = trimToWidth(data.metadata().name(), Math.max(80, this.contentWidth - 22));
        graphics.text(this.font, Component.translatable("screen.jalrilix.materials.for_schematic", schematicName), x, y + 70, TEXT_MUTED, false);
        this.renderMaterialTable(graphics, this.materialRows, true, y + 87);
    }

    /**
     * Draws a table with right-aligned number columns. With inventory, the required, have and
     * missing columns end at right-104, right-52 and right. Without it, the required column takes
     * the far right.
     */
    private void renderMaterialTable(GuiGraphicsExtractor graphics, List<MaterialRow> rows, boolean withInventory, int top) {
        if (rows.isEmpty()) {
            graphics.text(this.font, Component.translatable("screen.jalrilix.materials.empty"), this.contentX + 7, top + 5, TEXT_MUTED, false);
            return;
        }

        final int right = this.contentX + this.contentWidth - 8;
        final int requiredRight = withInventory ? right - 104 : right;
        final int haveRight = right - 52;
        final int missingRight = right;
        graphics.text(this.font, Component.translatable("screen.jalrilix.materials.block"), this.contentX + 7, top, TEXT_MUTED, false);
        this.drawRightAligned(graphics, Component.translatable("screen.jalrilix.materials.required_short").getString(), requiredRight, top, TEXT_MUTED);
        if (withInventory) {
            this.drawRightAligned(graphics, Component.translatable("screen.jalrilix.materials.have_short").getString(), haveRight, top, TEXT_MUTED);
            this.drawRightAligned(graphics, Component.translatable("screen.jalrilix.materials.missing_short").getString(), missingRight, top, TEXT_MUTED);
        }

        final int rowTop = top + 13;
        // Fits as many 13 px rows as the space allows, at least one, and narrows materialScroll so
        // the last page is full. 200 px fits 15 rows, so 20 rows allow a scroll of at most 5.
        final int availableHeight = this.contentBottom - rowTop - 3;
        final int visibleRows = Math.max(1, availableHeight / 13);
        final int maxScroll = Math.max(0, rows.size() - visibleRows);
        // This writes the field during rendering, so the tighter bound replaces the looser one
        // from clampMaterialScroll before the next scroll.
        this.materialScroll = Math.max(0, Math.min(this.materialScroll, maxScroll));

        final int nameRight = requiredRight - 7;
        final int nameWidth = Math.max(40, nameRight - (this.contentX + 7));
        for (int visibleSlot = 0; visibleSlot < visibleRows; visibleSlot++) {
            final int index = this.materialScroll + visibleSlot;
            if (index >= rows.size()) {
                break;
            }

            final MaterialRow row = rows.get(index);
            final int y = rowTop + visibleSlot * 13;
            // Shading follows the on-screen slot, not the row index, so odd slots stay shaded
            // while scrolling.
            if ((visibleSlot & 1) == 1) {
                graphics.fill(this.contentX + 4, y - 1, this.contentX + this.contentWidth - 5, y + 11, 0xE6777777);
            }
            graphics.text(this.font, trimToWidth(row.name(), nameWidth), this.contentX + 7, y + 1, TEXT_DARK, false);
            this.drawRightAligned(graphics, Long.toString(row.required()), requiredRight, y + 1, TEXT_DARK);
            if (withInventory) {
                this.drawRightAligned(graphics, Long.toString(row.inventory()), haveRight, y + 1, TEXT_DARK);
                // Zero missing means the player has enough and is shown in the success colour. Any
                // shortfall is shown in the error colour.
                final int missingColor = row.missing() > 0L ? TEXT_ERROR : TEXT_SUCCESS;
                this.drawRightAligned(graphics, Long.toString(row.missing()), missingRight, y + 1, missingColor);
            }
        }

        if (rows.size() > visibleRows) {
            final Component scroll = Component.literal((this.materialScroll + 1) + "-"
                    + Math.min(rows.size(), this.materialScroll + visibleRows) + " / " + rows.size());
            graphics.text(this.font, scroll, this.contentX + this.contentWidth - 6 - this.font.width(scroll), this.contentBottom - 10, TEXT_MUTED, false);
        }
    }

    /**
     * Shows the latest status message at the bottom left, cut to 90 px, for the 100 ticks after
     * setStatus. An empty message draws nothing.
     */
    private void renderStatus(GuiGraphicsExtractor graphics) {
        if (this.statusTicks <= 0 || this.statusMessage.isBlank()) {
            return;
        }

        final int color = this.statusError ? TEXT_ERROR : TEXT_SUCCESS;
        final String shown = trimToWidth(this.statusMessage, 90);
        graphics.text(this.font, shown, this.panelX + 9, this.panelY + this.panelHeight - 18, color, false);
    }


    /**
     * Upper-cases the title and gives it a band 34 px wider than the text, but never reaching past
     * 12 px before the content's right edge.
     */
    private void drawSubHeading(GuiGraphicsExtractor graphics, String title, int x, int y) {
        final String displayTitle = title.toUpperCase(Locale.ROOT);
        final int right = Math.min(this.contentX + this.contentWidth - 12, x + this.font.width(displayTitle) + 34);
        graphics.fill(x - 2, y - 2, right, y + 12, 0x303A4A56);
        graphics.fill(x - 2, y - 2, x + 1, y + 12, SECTION_ACCENT);
        graphics.text(this.font, displayTitle, x + 5, y, SECTION_TITLE, false);
    }

    /**
     * Draws an upper-cased title on a band running to 8 px before the content's right edge, with
     * an accent stripe on the left. The thin rule after the title is drawn only if it starts
     * before it would end, so long titles get no rule.
     */
    private void drawSectionHeading(GuiGraphicsExtractor graphics, String title, int x, int y) {
        final String displayTitle = title.toUpperCase(Locale.ROOT);
        final int headingRight = this.contentX + this.contentWidth - 8;
        final int left = Math.max(this.contentX + 3, x - 4);
        final int top = y - 3;
        final int bottom = y + 12;
        graphics.fill(left, top, headingRight, bottom, SECTION_BACKGROUND);
        graphics.fill(left, top, left + 3, bottom, SECTION_ACCENT);
        graphics.text(this.font, displayTitle, x + 4, y, SECTION_TITLE, false);

        final int lineStart = x + 4 + this.font.width(displayTitle) + 8;
        final int lineEnd = headingRight - 4;
        if (lineStart < lineEnd) {
            graphics.horizontalLine(lineStart, lineEnd, y + 5, 0x7A4C9AD4);
        }
    }

    /**
     * The value always starts 78 px after the label's X, so labels longer than that overlap their
     * values.
     */
    private void drawInfoLine(GuiGraphicsExtractor graphics, int x, int y, String label, String value) {
        graphics.text(this.font, label + ":", x, y, TEXT_MUTED, false);
        graphics.text(this.font, value, x + 78, y, TEXT_DARK, false);
    }

    /**
     * Measures the text and starts it that far left of rightEdge, so numbers of any length line up
     * on the right.
     */
    private void drawRightAligned(GuiGraphicsExtractor graphics, String value, int rightEdge, int y, int color) {
        graphics.text(this.font, value, rightEdge - this.font.width(value), y, color, false);
    }

    /**
     * Three nested fills leave one-pixel highlight and shadow edges around the inner area.
     */
    private void drawRecessedPanel(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2) {
        graphics.fill(x1, y1, x2, y2, PANEL_HIGHLIGHT);
        graphics.fill(x1 + 1, y1 + 1, x2, y2, PANEL_SHADOW);
        graphics.fill(x1 + 2, y1 + 2, x2 - 1, y2 - 1, SLOT_SELECTED);
    }

    /**
     * Selection wins over hover when choosing the background. The two outer fills give the row a
     * one-pixel frame.
     */
    private void drawListRow(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, boolean selected, boolean hovered) {
        final int background;
        if (selected) {
            background = SLOT_SELECTED;
        } else if (hovered) {
            background = 0xE69A9A9A;
        } else {
            background = SLOT_BACKGROUND;
        }
        graphics.fill(x1, y1, x2, y2, PANEL_SHADOW);
        graphics.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, PANEL_HIGHLIGHT);
        graphics.fill(x1 + 2, y1 + 2, x2 - 1, y2 - 1, background);
    }

    /**
     * The list starts 23 px below the content top, under the section heading drawn at contentY+5.
     */
    private int schematicListTop() {
        return this.contentY + 23;
    }

    /**
     * Rows fit into the space between the list top and contentBottom less 13 px for the range
     * text, between 1 and 11. With panelHeight 410 that is (326 - 54 - 13) / 24 = 10 rows; with
     * 230 it is 79 / 24 = 3.
     */
    private int visibleSchematicRows() {
        final int available = this.contentBottom - this.schematicListTop() - 13;
        return Math.max(1, Math.min(MAX_VISIBLE_SCHEMATIC_ROWS, available / ROW_HEIGHT));
    }

    /**
     * Lets updateWidgetVisibility hide row buttons for slots that fall below the visible area.
     */
    private boolean rowFits(int visibleSlot) {
        return visibleSlot < this.visibleSchematicRows();
    }

    /**
     * Keeps the last page full. With 25 names and 10 visible rows the scroll stays within 0..15,
     * and with no more names than rows it is always 0.
     */
    private void clampSchematicScroll() {
        final int max = Math.max(0, this.schematicNames.size() - this.visibleSchematicRows());
        this.schematicScroll = Math.max(0, Math.min(this.schematicScroll, max));
    }

    /**
     * Bounds the scroll by the row count alone, at 0..size-1. renderMaterialTable narrows it
     * further to what fits on screen.
     */
    private void clampMaterialScroll() {
        this.materialScroll = Math.max(0, Math.min(this.materialScroll, Math.max(0, this.materialRows.size() - 1)));
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it cuts the text to the width left after
     * the ellipsis and appends "...". When width is smaller than the ellipsis, the space left for
     * the text is 0.
     */
    private String trimToWidth(String text, int width) {
        if (this.font.width(text) <= width) {
            return text;
        }

        final String ellipsis = "...";
        final int availableWidth = Math.max(0, width - this.font.width(ellipsis));
        return this.font.plainSubstrByWidth(text, availableWidth) + ellipsis;
    }

    private void setStatus(String message, boolean error) {
        // Null becomes an empty string, which renderStatus skips. Each call restarts the 100-tick
        // display.
        this.statusMessage = message == null ? "" : message;
        this.statusError = error;
        this.statusTicks = 100;
    }

    /**
     * Widgets get the click first through super. While the overlay is open every other click is
     * swallowed. A left click inside the list then selects the row under the cursor.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        final double mouseX = event.x();
        final double mouseY = event.y();
        final int button = event.button();
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (this.pendingDeleteName != null) {
            return true;
        }
        if (this.activeTab == Tab.SCHEMATICS && this.schematicView == SchematicView.LIST && button == 0) {
            final int top = this.schematicListTop();
            final int visibleRows = this.visibleSchematicRows();
            if (mouseX >= this.contentX + 3 && mouseX < this.contentX + this.contentWidth - 4 && mouseY >= top && mouseY < top + visibleRows * ROW_HEIGHT) {
                // Divides the distance from the list top by the row height. With top 100 and a
                // click at Y 150 that is slot 2, and the scroll is then added to get the list
                // index.
                final int visibleSlot = (int) ((mouseY - top) / ROW_HEIGHT);
                final int index = this.schematicScroll + visibleSlot;
                if (index >= 0 && index < this.schematicNames.size()) {
                    this.selectedName = this.schematicNames.get(index);
                    this.updateWidgetVisibility();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The overlay swallows scrolling. Otherwise one wheel step moves the list or the material
     * table by one row in the wheel's direction, since signum turns any delta into -1, 0 or 1.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.pendingDeleteName != null) {
            return true;
        }
        if (this.activeTab == Tab.SCHEMATICS && this.schematicView == SchematicView.LIST
                && mouseX >= this.contentX && mouseX <= this.contentX + this.contentWidth
                && mouseY >= this.schematicListTop() && mouseY <= this.contentBottom) {
            this.schematicScroll -= (int) Math.signum(scrollY);
            this.clampSchematicScroll();
            this.updateWidgetVisibility();
            return true;
        }
        // This checks schematicView without checking the tab. That still holds, because setTab
        // resets the view to LIST, so PREVIEW_MATERIALS only exists on the schematics tab.
        if ((this.activeTab == Tab.MATERIAL_LIST || this.schematicView == SchematicView.PREVIEW_MATERIALS)
                && mouseX >= this.contentX && mouseX <= this.contentX + this.contentWidth
                && mouseY >= this.contentY && mouseY <= this.contentBottom) {
            this.materialScroll -= (int) Math.signum(scrollY);
            // Only the loose clamp runs here. The next render narrows the scroll to the visible
            // row count.
            this.clampMaterialScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }


    /**
     * True while the name box on the schematics tab has focus. keyPressed then hands every key to
     * the widgets, so letters bound to wand actions are typed into the name.
     */
    public boolean isTypingSchematicName() {
        return this.activeTab == Tab.SCHEMATICS && this.saveNameBox != null && this.saveNameBox.isFocused();
    }

    /**
     * With the overlay up, Escape cancels and every other key is consumed, so the screen cannot
     * close behind the dialog. In layer mode the move-up and move-down bindings step the layer.
     * The wand key closes the screen, and anything else goes to the default handling.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        final int keyCode = event.key();
        if (this.pendingDeleteName != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.cancelDelete();
            }
            return true;
        }
        if (this.isTypingSchematicName()) {
            return super.keyPressed(event);
        }

        // The layer keys are taken only when a schematic is loaded and layer mode is on. Otherwise
        // they fall through to the checks below.
        if (ClientSchematicPlacement.hasLoadedSchematic() && ClientSchematicPlacement.isLayerMode()) {
            if (JalrilixKeyMappings.MOVE_UP.matches(event)) {
                ClientSchematicPlacement.changeLayer(1);
                this.updatePlacementButtonLabels();
                return true;
            }
            if (JalrilixKeyMappings.MOVE_DOWN.matches(event)) {
                ClientSchematicPlacement.changeLayer(-1);
                this.updatePlacementButtonLabels();
                return true;
            }
        }

        if (JalrilixKeyMappings.OPEN_WAND_UI.matches(event)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Left empty, so the screen draws no background of its own behind the panel.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * One table row. inventory and missing are -1 in rows built without inventory columns, and
     * they are not drawn for such rows.
     */
    private record MaterialRow(Block block, String name, long required, long inventory, long missing) {
    }
}
