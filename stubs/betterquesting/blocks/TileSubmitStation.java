/*
 * Stand-in for the questing mod's submit station, which the mod supplies, holding the task lookup
 * that the transformer patches as it reads before the fix.
 */
package betterquesting.blocks;

import betterquesting.api.questing.tasks.ITask;
import betterquesting.api.storage.IRegStorageBase;

public class TileSubmitStation
{
    public int taskID;
    public IRegStorageBase<Integer, ITask> tasks;

    public ITask getRawTask()
    {
        if(taskID < 0 || taskID >= tasks.size()) return null;
        return tasks.getValue(taskID);
    }
}
