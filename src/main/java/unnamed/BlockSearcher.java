/*
 * Chooses space for a new item of a given size among the blocks already stored. For each starting
 * block in TreeMap order, it builds a run of consecutive blocks whose sizes plus gaps reach the
 * requested size. It scores each run by average use count and span, and picks the lowest score.
 * The run's blocks are then removed from both maps in place, and a new block at the run's start
 * with the requested size is returned. Callers pass the two maps they keep in step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BlockSearcher
{

	/**
	 * Returns null when no run is large enough, or when a block of the chosen run is missing from
	 * either map. In the second case, the blocks that were found have already been removed.
	 */
	public static Block findBlock(int size, TreeMap<Block, String> blockToKey, Map<String, Block> keyToBlock)
	{
		List<BlockGroup> groups = findGroups(size, blockToKey);
		if (groups.size() > 0)
		{
			BlockGroup tempGroup = null;
			double previousScore = -1D;
			for (BlockGroup group : groups)
			{
				double score = score(group);
				// -1 marks "no score yet". The strict comparison keeps the earliest group when
				// scores tie.
				if (previousScore == -1D || previousScore > score)
				{
					previousScore = score;
					tempGroup = group;
				}
			}
			if (removeBlocks(tempGroup, blockToKey, keyToBlock))
			{
				return toBlock(tempGroup, size);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	private static List<BlockGroup> findGroups(int size, TreeMap<Block, String> blockToKey)
	{
		Set<Block> keys = blockToKey.keySet();
		List<BlockGroup> groups = new ArrayList<BlockGroup>();

		// Every key position is tried as the first block of a run, so n blocks give up to n
		// candidate groups.
		for (int I = 0; I < keys.size(); I++)
		{
			Object[] blocks = keys.toArray();
			BlockGroup tempGroup = buildGroup(size, I, blocks);
			if (tempGroup != null && tempGroup.getBlocks().size() > 0)
			{
				groups.add(tempGroup);
			}
		}

		return groups;
	}

	/**
	 * Extends forward from blocks[I], summing sizes and the gaps between neighbours, until the
	 * total reaches size. It returns null if the list ends first. Example: size 300 over blocks of
	 * sizes 100, 150 and 80 with no gaps takes all three (100+150=250 falls short, +80=330). The
	 * end position is then 330 plus the gap to the fourth block.
	 */
	private static BlockGroup buildGroup(int size, int I, Object[] blocks)
	{
		int x = 0;
		int total = 0;
		int gaps = 0;
		boolean br = false;
		Block tempBlock = null;
		Block previousBlock = null;
		BlockGroup group = new BlockGroup();

		do
		{
			tempBlock = (Block) blocks[I + x];
			
			total += tempBlock.size;

			if (previousBlock != null)
			{
				gaps += gapBetween(previousBlock, tempBlock);
			}

			group.addBlock(tempBlock);
			previousBlock = tempBlock;
			
			int gap = 0;

			if (total + gaps >= size)
			{
				
				if (I + x + 1 < blocks.length)
				{
					gap = gapBetween(tempBlock, (Block) blocks[I + x + 1]);
				}

				//Add our position and gaps.
				group.setStartPosition(0);
				group.setEndPosition(total + gaps + gap);
				br = true;
			}
			else if (blocks.length == I + x + 1)
			{
				//If we are at the end of the list, we finished.
				group = null;
				br = true;
			}
			else
			{
				x++;
			}
		} while (!br);

		return group;
	}

	/**
	 * Counts the bytes between block1 and block2. The result is 0 when block2 starts right after
	 * block1's last byte. Within one file it is the distance between them; for example, offset 16
	 * and size 100 followed by offset 200 gives 199-116=83. Across files it adds the tail of
	 * block1's last file, whole files in between without their headers, and block2's offset past
	 * its header.
	 */
	private static int gapBetween(Block block1, Block block2)
	{
		int blocksBetweenStart = 0;

		if (block1.endBlock().offset == block2.offset - 1)
		{
			return 0;
		}
		else if (block1.endBlock().index == block2.index)
		{
			return (block2.offset - 1) - (block1.offset + block1.size);
		}
		else if (block1.endBlock().index < block2.index)
		{
			blocksBetweenStart += block1.endBlock().index - block1.index;

			if (blocksBetweenStart == 1)
			{
				blocksBetweenStart = 0;
			}

			int endStart = (block1.blockSize - block1.offset) + (blocksBetweenStart);

			int inBetween = block1.size - (endStart);

			int endEnd = (block1.endBlock().offset + (inBetween));

			blocksBetweenStart = block2.index - block1.endBlock().index - 1;

			if (blocksBetweenStart == -1)
			{
				blocksBetweenStart = 0;
			}

			int endOver = block1.blockSize - (endEnd) + (blocksBetweenStart)
					* (block1.blockSize - block1.defaultImageSize) + (block2.offset - block2.defaultImageSize);

			return endOver;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Lower scores are preferred. Mean use count, computed with integer division, weighs 0.6 and
	 * the span weighs 0.4. Example: use counts 3 and 4 with a span of 500 gives
	 * 3*0.6+500*0.4=201.8.
	 */
	private static double score(BlockGroup group)
	{
		int x = 0;

		for (Block tempBlock : group.getBlocks())
		{
			x += tempBlock.getUseCount();
		}
		return (x / group.getBlocks().size()) * .60D
				+ (group.getEndPosition() - group.getStartPosition()) * .40D;
	}

	/**
	 * Finds each block's key by a linear scan of keyToBlock, matching index and offset, then
	 * removes the entry from both maps. It returns false if either map lacked any block, but it
	 * keeps removing the rest of the group regardless.
	 */
	private static boolean removeBlocks(BlockGroup group, TreeMap<Block, String> blockToKey,
			Map<String, Block> keyToBlock)
	{
		boolean error = false;
		Block removedBlock = null;
		for (Block block : group.getBlocks())
		{
			String key = "";
			removedBlock = null;

			for (String candidateKey : keyToBlock.keySet())
			{
				Block candidate = keyToBlock.get(candidateKey);
				if (candidate.offset == block.offset && candidate.index == block.index)
				{
					key = candidateKey;
					removedBlock = keyToBlock.remove(key);
					break;
				}
			}

			String removedKey = blockToKey.remove(block);

			if (removedBlock == null)
			{
				error = true;
			}
			if (removedKey == null)
			{
				error = true;
			}
		}
		return !error;
	}

	/**
	 * The new block reuses the first block's position but takes the requested size, so it may
	 * cover space that belonged to later blocks of the run.
	 */
	private static Block toBlock(BlockGroup group, int size)
	{
		//Return the starting block of our group with the requested size.
		Block tempBlock = group.getBlocks().get(0);
		return new Block(tempBlock.index, tempBlock.offset, size, tempBlock.blockSize, tempBlock.defaultImageSize);
	}

}
