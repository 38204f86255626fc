/*
 * Stand-in for Minecraft's NBT list tag (type 9), which the game supplies: an ordered list of tags
 * that records the type of its elements.
 */
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase
{
    private final List<NBTBase> tags = new ArrayList<>();
    private byte tagType;

    @Override
    public byte getId()
    {
        return 9;
    }

    public void appendTag(final NBTBase tag)
    {
        tagType = tag.getId();
        tags.add(tag);
    }

    public int tagCount()
    {
        return tags.size();
    }

    public int getTagType()
    {
        return tagType;
    }
}
