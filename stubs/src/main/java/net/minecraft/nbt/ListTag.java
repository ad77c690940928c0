// Stand-in for Minecraft's ListTag (the real game is not available here): an NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Adding an element whose type differs from the first element's type throws
 * IllegalArgumentException in this stub, unlike the game's ListTag, which accepts elements of
 * mixed tag types in one list.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override public byte getId() { return TAG_LIST; }

    /** Type id of the elements, TAG_END when empty. */
    public byte getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    private Tag check(Tag tag) {
        Objects.requireNonNull(tag, "tag");
        if (!list.isEmpty() && tag.getId() != getElementType()) {
            throw new IllegalArgumentException("ListTag holds type " + getElementType() + ", cannot add type " + tag.getId());
        }
        return tag;
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public void add(int index, Tag tag) { list.add(index, check(tag)); }
    @Override public Tag remove(int index) { return list.remove(index); }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.requireNonNull(tag, "tag");
        if (list.size() > 1 && tag.getId() != getElementType()) {
            throw new IllegalArgumentException("ListTag holds type " + getElementType() + ", cannot set type " + tag.getId());
        }
        return list.set(index, tag);
    }

    private Tag at(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public Optional<CompoundTag> getCompound(int index) {
        return at(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    public Optional<String> getString(int index) {
        return at(index) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public String getStringOr(int index, String fallback) { return getString(index).orElse(fallback); }

    public int getIntOr(int index, int fallback) {
        return at(index) instanceof NumericTag n ? n.box().intValue() : fallback;
    }

    public float getFloatOr(int index, float fallback) {
        return at(index) instanceof NumericTag n ? n.box().floatValue() : fallback;
    }

    public double getDoubleOr(int index, double fallback) {
        return at(index) instanceof NumericTag n ? n.box().doubleValue() : fallback;
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.toString(); }
}
