/*
 * Mutable holder for a run of blocks plus start and end positions. BlockSearcher fills it and then
 * scores it by the span between those positions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class BlockGroup
{

	private int startPosition;
	private int endPosition;
	/**
	 * Kept in insertion order, and the first element is used as the run's starting block.
	 */
	private List<Block> blocks;
	
	public BlockGroup()
	{
		this.blocks = new ArrayList<Block>();
	}

	public int getStartPosition()
	{
		return startPosition;
	}

	public void setStartPosition(int startPosition)
	{
		this.startPosition = startPosition;
	}

	public int getEndPosition()
	{
		return endPosition;
	}

	public void setEndPosition(int endPosition)
	{
		this.endPosition = endPosition;
	}

	public List<Block> getBlocks()
	{
		return blocks;
	}

	public void addBlock(Block block)
	{
		this.blocks.add(block);
	}

}
