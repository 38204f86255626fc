/*
 * Runs each fix as the launcher joins it: the loading plugin names the transformer, the transformer
 * patches the stand-in's bytes as read from the class path, and the patched class is then used.
 */
package gw.sheridan.foreverstrandedfixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import betterquesting.api.enums.EnumSaveType;
import betterquesting.api.questing.tasks.ITask;
import betterquesting.api.storage.IRegStorageBase;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.junit.Test;

public class QuestingTransformerTest
{
    private static final String RETRIEVAL = "bq_standard.tasks.TaskRetrieval",
          STATION = "betterquesting.blocks.TileSubmitStation";

    private static IClassTransformer transformer() throws ReflectiveOperationException
    {
        return (IClassTransformer)Class.forName(new LoadingPlugin().getASMTransformerClass()[0]).getDeclaredConstructor().newInstance();
    }

    private static byte[] bytes(final String className) throws Exception
    {
        // The resource path swaps dots for slashes, so "bq_standard.tasks.TaskRetrieval" is read
        // from "bq_standard/tasks/TaskRetrieval.class" on the test class path.
        try(final var in = QuestingTransformerTest.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class"))
        {
            return in.readAllBytes();
        }
    }

    // The patched class gets a loader of its own whose parent holds the stand-ins, so the tests
    // hand it the same NBT and task types that it uses.
    private static Object patched(final String className) throws Exception
    {
        // Name and transformed name are the same because nothing in these tests is renamed.
        final var patchedBytes = transformer().transform(className, className, bytes(className));
        // Each call makes a new loader, so defining the same class twice across tests never
        // clashes, and the patched copy sits beside the unpatched one that the parent loader
        // holds.
        return new ClassLoader(QuestingTransformerTest.class.getClassLoader())
        {
            Class<?> define()
            {
                return defineClass(className, patchedBytes, 0, patchedBytes.length);
            }
        }.define().getDeclaredConstructor().newInstance();
    }

    @Test
    public void progressReaderKeepsCompoundTags() throws Exception
    {
        final var list = new NBTTagList();
        list.appendTag(new NBTTagCompound());
        // Both elements are compound tags, so the list records type 10, and getTagList hands it
        // back only when asked for that type; asking for type 8 yields an empty list and a count
        // of 0.
        list.appendTag(new NBTTagCompound());
        final var json = new NBTTagCompound();
        json.setTag("userProgress", list);
        final var task = patched(RETRIEVAL);
        task.getClass().getMethod("readProgressFromJson", NBTTagCompound.class).invoke(task, json);
        // Members are reached by reflection because the patched class comes from another loader,
        // so casting to the test's TaskRetrieval would throw ClassCastException.
        assertEquals(2, ((NBTTagList)task.getClass().getField("userProgress").get(task)).tagCount());
    }

    @Test
    public void groupDetectWriterCopiesIdvDetect() throws Exception
    {
        final var task = patched(RETRIEVAL);
        // Checking both values means a writer that always wrote the same value, or wrote the
        // negation, fails on one pass.
        for(final var idvDetect : new boolean[] {true, false})
        {
            task.getClass().getField("idvDetect").setBoolean(task, idvDetect);
            // The save type is passed as null; the writer shown never reads it.
            final var json = (NBTTagCompound)task.getClass().getMethod("writeToNBT", NBTTagCompound.class, EnumSaveType.class).invoke(task, new NBTTagCompound(), null);
            assertEquals(idvDetect, json.getBoolean("groupDetect"));
        }
    }

    @Test
    public void stationLookupFindsTaskPastCount() throws Exception
    {
        final var fifth = new ITask() {};
        // Two tasks with IDs 0 and 5 give a size of 2, so ID 5 lies past the count and a lookup
        // that checks the ID against size() returns null.
        final var byId = Map.of(0, new ITask() {}, 5, fifth);
        final var station = patched(STATION);
        station.getClass().getField("tasks").set(station, new IRegStorageBase<Integer, ITask>()
        {
            @Override
            public int size()
            {
                return byId.size();
            }

            @Override
            public ITask getValue(final Integer key)
            {
                return byId.get(key);
            }
        });
        station.getClass().getField("taskID").setInt(station, 5);
        assertSame(fifth, station.getClass().getMethod("getRawTask").invoke(station));
    }

    // Bytes of another shape come back unpatched, other classes and null untouched.
    @Test
    public void unrecognisedAndOtherClassesPassThrough() throws Exception
    {
        final var transformer = transformer();
        final var stationBytes = bytes(STATION);
        assertSame(stationBytes, transformer.transform(RETRIEVAL, RETRIEVAL, stationBytes));
        // The station's own name in the first argument does not trigger patching when the
        // transformed name belongs to another class.
        assertSame(stationBytes, transformer.transform(STATION, "net.minecraft.nbt.NBTTagList", stationBytes));
        // Null bytes come back as null rather than raising an exception.
        assertNull(transformer.transform(RETRIEVAL, RETRIEVAL, null));
    }
}
