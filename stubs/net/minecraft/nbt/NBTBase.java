/*
 * Stand-in for Minecraft's NBT tag base class, which the game supplies: a tag knows its type id.
 */
package net.minecraft.nbt;

public abstract class NBTBase
{
    public abstract byte getId();
}
