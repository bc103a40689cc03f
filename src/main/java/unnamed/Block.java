/*
 * Describes a stored item as a file index, a byte offset within that file and a size, plus the
 * per-file block size and header size needed to find where it ends. Blocks order and compare equal
 * by index and then offset, ignoring size, which lets them key a TreeMap.
 */
package unnamed;

public class Block implements Comparable<Object>
{

	public final int index;
	public final int offset;
	public final int size;
	public final int blockSize;
	public final int defaultImageSize;
	/**
	 * Incremented by use on each read. It plays no part in ordering or equality.
	 */
	private int useCount;

	@Override
	public int compareTo(Object o)
	{
		return compareBlock((Block) o);
	}

	public Block(int index, int offset, int size, int blockSize, int defaultImageSize)
	{
		this.index = index;
		this.offset = offset;
		this.size = size;
		this.blockSize = blockSize;
		this.defaultImageSize = defaultImageSize;
		this.useCount = 0;
	}

	public void use()
	{
		this.useCount++;
	}

	public int getUseCount()
	{
		return this.useCount;
	}

	public int compareBlock(Block another)
	{
		if (this.index < another.index)
		{
			return -1;
		}
		else if (this.index > another.index)
		{
			return 1;
		}
		else if (this.offset < another.offset)
		{
			return -1;
		}
		else if (this.offset == another.offset)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		Block b = (Block) obj;
		return this.index == b.index && this.offset == b.offset;
	}

	/**
	 * Returns a zero-size block at the item's last byte. y counts the file boundaries crossed and
	 * x is (offset+size) mod blockSize, and past a boundary the header size is added. Example with
	 * blockSize 1024 and header 16: offset 1000, size 100 gives x=76, y=1, so the result is
	 * index+1 at offset 16+76-1=91. Offset 16, size 100 gives offset 115 in the same file.
	 */
	public Block endBlock()
	{
		
		int endOffset;
		int nextIndex;
		int x = ((blockSize) - (blockSize - this.offset - this.size)) % blockSize;
		int y = (this.size + this.offset) / blockSize;
		nextIndex = this.index + y;
		endOffset = x;
		
		if (y > 0)
		{
			endOffset = (defaultImageSize) + (x);
		}
		
		endOffset--;
		return new Block(nextIndex, endOffset, 0, blockSize, defaultImageSize);
	}

	@Override
	public String toString()
	{
		return "Block index: " + index + ", Offset=" + offset + ", Size=" + size + ", BlockSize=" + blockSize
				+ ", DefaultImageSize=" + defaultImageSize;
	}
}
