/*
 * Patches two questing classes as they are loaded, editing their bytecode with the ASM tree API.
 * transform filters by transformed class name, reads the class into a ClassNode and routes it to
 * the matching fix methods. Each fix finds a method by name and descriptor, matches a short
 * instruction pattern using nextInstruction and previousInstruction, edits it in place and reports
 * whether the pattern matched. Any mismatch returns the class bytes exactly as given and prints an
 * error, so the unpatched class loads instead of a half-edited one.
 */
package gw.sheridan.foreverstrandedfixes;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class QuestingTransformer implements IClassTransformer
{
    /**
     * Dotted class names, compared against transformedName rather than name.
     */
    private static final String RETRIEVAL = "bq_standard.tasks.TaskRetrieval",
          STATION = "betterquesting.blocks.TileSubmitStation";

    @Override
    public byte[] transform(final String name, final String transformedName, final byte[] basicClass)
    {
        // Other classes and null input pass through without being parsed.
        if(basicClass == null || !(RETRIEVAL.equals(transformedName) || STATION.equals(transformedName))) return basicClass;
        final var classNode = new ClassNode();
        new ClassReader(basicClass).accept(classNode, 0);
        // The retrieval class needs both fixes to succeed. && short-circuits, so the writer fix is
        // skipped once the reader fix fails; the edited node is then discarded anyway.
        if(RETRIEVAL.equals(transformedName) ? !(fixProgressReader(classNode) && fixGroupModeWriter(classNode)) : !fixStationLookup(classNode))
        {
            System.err.println("[Forever Stranded Fixes] Unrecognised Better Questing class " + transformedName);
            return basicClass;
        }
        // Flags 0 means max stack and frames are copied as read, not recomputed; the edits only
        // swap constants, change an operand, or pop values already on the stack.
        final var writer = new ClassWriter(0);
        classNode.accept(writer);
        System.out.println("[Forever Stranded Fixes] Patched " + transformedName);
        return writer.toByteArray();
    }

    // Reads the "userProgress" list with compound tags (10) instead of string tags (8).
    private static boolean fixProgressReader(final ClassNode classNode)
    {
        final var method = find(classNode, "readProgressFromJson", "(Lnet/minecraft/nbt/NBTTagCompound;)V");
        if(method == null) return false;
        for(final var insn : method.instructions.toArray())
            if(insn instanceof LdcInsnNode && "userProgress".equals(((LdcInsnNode)insn).cst))
            {
                // The expected shape is LDC "userProgress", BIPUSH 8, then the NBTTagCompound call
                // taking (String, int) and returning NBTTagList. Only the first "userProgress"
                // constant is examined, and any deviation fails the whole patch.
                final var next = nextInstruction(insn);
                final var after = nextInstruction(next);
                if(next instanceof IntInsnNode && next.getOpcode() == Opcodes.BIPUSH && ((IntInsnNode)next).operand == 8 && after instanceof MethodInsnNode)
                {
                    final var call = (MethodInsnNode)after;
                    if("net/minecraft/nbt/NBTTagCompound".equals(call.owner) && "(Ljava/lang/String;I)Lnet/minecraft/nbt/NBTTagList;".equals(call.desc)) ((IntInsnNode)next).operand = 10;
                    else return false;
                }
                else return false;
                return true;
            }
        return false;
    }

    // Writes "groupDetect" as idvDetect itself rather than its negation.
    private static boolean fixGroupModeWriter(final ClassNode classNode)
    {
        final var method = find(classNode, "writeToNBT", "(Lnet/minecraft/nbt/NBTTagCompound;Lbetterquesting/api/enums/EnumSaveType;)Lnet/minecraft/nbt/NBTTagCompound;");
        if(method == null) return false;
        for(final var insn : method.instructions.toArray())
            if(insn instanceof LdcInsnNode && "groupDetect".equals(((LdcInsnNode)insn).cst))
            {
                // The instruction right after the key is skipped unchecked. The pattern then
                // expects GETFIELD idvDetect, IFNE, ICONST_1 and GOTO, with ICONST_0 at the IFNE
                // target and the (String, boolean) call at the GOTO target.
                final var first = nextInstruction(nextInstruction(insn));
                final var jump = nextInstruction(first);
                final var onePush = nextInstruction(jump);
                final var gotoInsn = nextInstruction(onePush);
                if(!(first instanceof FieldInsnNode && first.getOpcode() == Opcodes.GETFIELD && "idvDetect".equals(((FieldInsnNode)first).name) && "Z".equals(((FieldInsnNode)first).desc) && jump instanceof JumpInsnNode && jump.getOpcode() == Opcodes.IFNE && onePush != null && onePush.getOpcode() == Opcodes.ICONST_1 && gotoInsn instanceof JumpInsnNode && gotoInsn.getOpcode() == Opcodes.GOTO)) return false;
                final var ifneTarget = nextInstruction(((JumpInsnNode)jump).label);
                final var gotoTarget = nextInstruction(((JumpInsnNode)gotoInsn).label);
                if(ifneTarget != null && ifneTarget.getOpcode() == Opcodes.ICONST_0 && gotoTarget instanceof MethodInsnNode && "(Ljava/lang/String;Z)V".equals(((MethodInsnNode)gotoTarget).desc))
                {
                    // Swapping the two constants turns the negation into a copy. With idvDetect
                    // true, IFNE is taken and now pushes 1 instead of 0; with false, it falls
                    // through and pushes 0 instead of 1.
                    method.instructions.set(onePush, new InsnNode(Opcodes.ICONST_0));
                    method.instructions.set(ifneTarget, new InsnNode(Opcodes.ICONST_1));
                }
                else return false;
                return true;
            }
        return false;
    }

    // Replaces the taskID < size() comparison with an unconditional jump to its target.
    private static boolean fixStationLookup(final ClassNode classNode)
    {
        final var method = find(classNode, "getRawTask", "()Lbetterquesting/api/questing/tasks/ITask;");
        if(method == null) return false;
        for(final var insn : method.instructions.toArray())
            if(insn instanceof MethodInsnNode)
            {
                final var call = (MethodInsnNode)insn;
                if("betterquesting/api/storage/IRegStorageBase".equals(call.owner) && "size".equals(call.name) && "()I".equals(call.desc))
                {
                    final var jump = nextInstruction(call);
                    // taskID must be the third real instruction before size(), which confirms this
                    // is the taskID-against-size comparison.
                    final var loadField = previousInstruction(previousInstruction(previousInstruction(call)));
                    if(!(jump instanceof JumpInsnNode && jump.getOpcode() == Opcodes.IF_ICMPLT && loadField instanceof FieldInsnNode && "taskID".equals(((FieldInsnNode)loadField).name) && "I".equals(((FieldInsnNode)loadField).desc))) return false;
                    // POP2 drops the two ints IF_ICMPLT would have compared, so the stack at the
                    // label matches the original taken branch. The GOTO then takes that branch for
                    // every taskID, even one not below size().
                    method.instructions.insertBefore(jump, new InsnNode(Opcodes.POP2));
                    method.instructions.set(jump, new JumpInsnNode(Opcodes.GOTO, ((JumpInsnNode)jump).label));
                    return true;
                }
            }
        return false;
    }

    /**
     * Returns the first method whose name and descriptor both match, or null when none does.
     */
    private static MethodNode find(final ClassNode classNode, final String name, final String desc)
    {
        for(final var method : classNode.methods)
            if(name.equals(method.name) && desc.equals(method.desc)) return method;
        return null;
    }

    // Skips labels, line numbers and frames, which have negative opcodes.
    private static AbstractInsnNode nextInstruction(AbstractInsnNode insn)
    {
        // Always moves at least one node, so passing a label yields the first real instruction
        // after it. Null input, or running off the end, gives null.
        do if(insn == null) return insn;
            else insn = insn.getNext();
        while(insn != null && insn.getOpcode() < 0);
        return insn;
    }

    /**
     * Mirror of nextInstruction walking backwards. Null passes through, so chained calls end in
     * failed instanceof checks instead of throwing.
     */
    private static AbstractInsnNode previousInstruction(AbstractInsnNode insn)
    {
        do if(insn == null) return insn;
            else insn = insn.getPrevious();
        while(insn != null && insn.getOpcode() < 0);
        return insn;
    }
}
