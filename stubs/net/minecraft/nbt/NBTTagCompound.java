/*
 * Stand-in for Minecraft's NBT compound tag (type 10), which the game supplies: named values, of
 * which a list is only handed back when its elements are of the type asked for.
 */
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase
{
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public byte getId()
    {
        return 10;
    }

    public void setTag(final String key, final NBTBase value)
    {
        values.put(key, value);
    }

    public void setBoolean(final String key, final boolean value)
    {
        values.put(key, value);
    }

    public boolean getBoolean(final String key)
    {
        return Boolean.TRUE.equals(values.get(key));
    }

    public NBTTagList getTagList(final String key, final int type)
    {
        final var value = values.get(key);
        return value instanceof NBTTagList && ((NBTTagList)value).getTagType() == type ? (NBTTagList)value : new NBTTagList();
    }
}
