/*
 * Stand-in for the questing mod's retrieval task, which the mod supplies, holding the two methods
 * that the transformer patches as they read before the fix.
 */
package bq_standard.tasks;

import betterquesting.api.enums.EnumSaveType;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class TaskRetrieval
{
    public boolean idvDetect;
    public NBTTagList userProgress;

    public void readProgressFromJson(final NBTTagCompound json)
    {
        userProgress = json.getTagList("userProgress", 8);
    }

    public NBTTagCompound writeToNBT(final NBTTagCompound json, final EnumSaveType saveType)
    {
        json.setBoolean("groupDetect", !idvDetect);
        return json;
    }
}
