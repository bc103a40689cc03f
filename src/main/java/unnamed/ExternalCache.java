/*
 * Stores byte arrays on external storage in numbered files named directory + index + ".dat". Each
 * file is blockSize bytes and starts with a header copied from buffer. A new item goes just past
 * the last block in the TreeMap if it fits within blockCount files; otherwise BlockSearcher
 * reclaims space from existing items. The two maps, key to Block and Block to key, must stay in
 * step, and the put, remove and read methods synchronize on the instance. An item may continue
 * into the next file after its header, and reads follow the same chain only while storage reports
 * mounted or mounted_ro.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class ExternalCache extends Cache
{
	private long lastAccess = 0;
	/**
	 * Read throttling interval. readBlock waits only while this is above zero.
	 */
	private int minDelayMillis = 0;
	private final int blockSize;
	private final int cacheSize;
	private final long reserveKb; //Minimum 25MB reserve.
	private final int blockCount;
	private Map<String, Block> keyToBlock;
	private TreeMap<Block, String> blockToKey;
	private final String directory;
	private byte[] buffer;

	/**
	 * Creates the cache in the given directory and clears it.
	 */
	public ExternalCache(int cacheSizeKb, int blockSizeKb, String directory, byte[] buffer)
	{
		super();

		// Stored in bytes, while the constructor arguments are in KB.
		this.blockSize = blockSizeKb * 1024;
		this.cacheSize = cacheSizeKb * 1024;
		// In KB, one block plus 25600. Example: blockSizeKb 1024 gives 26624.
		this.reserveKb = blockSizeKb + 25600; //Minimum 25MB reserve.
		// Counts whole files only: a 10000 KB cache with 1024 KB blocks gives 9.
		this.blockCount = cacheSizeKb / blockSizeKb;
		this.keyToBlock = new HashMap<String, Block>();
		this.blockToKey = new TreeMap<Block, String>();
		this.directory = directory;
		this.buffer = buffer;
		this.clear();
	}

	@Override
	public synchronized void putBytes(byte[] data, String key)
	{
		// Does nothing for null data, or when free KB is not above the item's KB (rounded down)
		// plus reserveKb.
		if (data != null && StorageInfo.getAvailableKb() > (data.length / 1024) + reserveKb)
		{
			Block block = null;
			try
			{
				// lastKey is the block with the highest index and then offset. An empty map
				// throws, which is treated here as having no block.
				block = blockToKey.lastKey();
			}
			catch (NoSuchElementException ex)
			{
				block = null;
			}

			if (block == null)
			{
				// The first item goes at file 0, offset 0, and createFile then moves it past the
				// header.
				block = new Block(0, 0, data.length, blockSize, buffer.length);
			}
			else
			{
				// Free room after the last block's final byte: the whole files left up to
				// blockCount, plus the rest of the current file. Example: blockCount 4, blockSize
				// 1024, with the end at index 1, offset 511, gives 2*1024+512=2560 bytes.
				if ((((blockCount - 1) - block.endBlock().index) * blockSize)
						+ ((blockSize - 1) - block.endBlock().offset) >= data.length)
				{
					// If the last byte fills its file, the new item starts at offset 0 of the next
					// file; otherwise it starts one byte after. An end offset of 0 also yields
					// offset 0 in the same file.
					int index = block.endBlock().offset == blockSize - 1 ? block.endBlock().index + 1
							: block.endBlock().index;
					int offset = block.endBlock().offset == 0 || block.endBlock().offset == blockSize - 1 ? 0
							: block.endBlock().offset + 1;
					block = new Block(index, offset, data.length, blockSize, buffer.length);
				}
				else
				{
					// With no room at the tail, space of existing items is reused, and their keys
					// are dropped from both maps.
					block = findBlock(data.length);
				}
			}

			if (block != null)
			{
				// Offset 0 marks a fresh file. createFile writes the header and returns the block
				// moved just past it.
				if (block.offset == 0)
				{
					block = createFile(block);
				}
				if (block != null)
				{
					writeBlock(block, 0, data);
					// Both maps are updated together so lookups in either direction agree.
					blockToKey.put(block, key);
					keyToBlock.put(key, block);
				}
			}
		}
	}

	/**
	 * Creates or overwrites the file for block.index with the header bytes, and returns the same
	 * block at offset buffer.length. It returns null if opening or closing the file throws.
	 */
	private synchronized Block createFile(final Block block)
	{
		RandomAccessFile file;
		try
		{
			file = new RandomAccessFile(directory + block.index + ".dat", "rw");
			writeFully(buffer, file);
			file.close();
			return new Block(block.index, buffer.length, block.size, blockSize, buffer.length);
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		return null;
	}

	/**
	 * Writes data starting at position index into this file at block.offset, up to the file's end
	 * or block.size. The remainder is then written recursively into file index+1 after its header.
	 * Example: blockSize 1024, offset 1000 and 100 bytes puts 24 bytes here and 76 in the next
	 * file.
	 */
	private synchronized void writeBlock(Block block, int index, byte[] data)
	{
		Block tempBlock = null;
		int sizeLeft = Math.min(blockSize - block.offset, data.length);
		int bufferSizeLeft = sizeLeft < block.size ? sizeLeft : block.size;
		// This local array shadows the header field, which is therefore reached as this.buffer
		// below.
		byte[] buffer = new byte[bufferSizeLeft];

		for (int x = 0; x < buffer.length; x++)
		{
			buffer[x] = data[index + x];
		}
		int i = index + sizeLeft;

		RandomAccessFile file;
		try
		{
			file = new RandomAccessFile(directory + block.index + ".dat", "rw");
			file.seek(block.offset);
			writeFully(buffer, file);
			file.close();
			if (i < data.length)
			{
				tempBlock = new Block(block.index + 1, 0, data.length - i, blockSize, this.buffer.length);
				tempBlock = createFile(tempBlock);
				if (tempBlock != null)
				{
					writeBlock(tempBlock, i, data);
				}
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Writes the whole array and closes the file in all cases. Write failures are ignored.
	 */
	private void writeFully(byte[] buffer, RandomAccessFile file)
	{
		try
		{
			file.write(buffer);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	@Override
	public synchronized void remove(String key)
	{
		// Only unmaps the key. The bytes stay on disk and may be overwritten by later puts.
		Block block = keyToBlock.remove(key);
		if (block != null)
		{
			blockToKey.remove(block);
		}
	}

	protected synchronized Block findBlock(int size)
	{
		return BlockSearcher.findBlock(size, blockToKey, keyToBlock);
	}

	@Override
	public synchronized boolean contains(String key)
	{
		// Only the "mounted" and "mounted_ro" states count as readable; otherwise every key
		// reports absent.
		if (StorageInfo.getState().equals("mounted") || StorageInfo.getState().equals("mounted_ro"))
		{
			return keyToBlock.containsKey(key);
		}
		return false;
	}

	@Override
	public synchronized byte[] getBytes(String key)
	{
		if (StorageInfo.getState().equals("mounted") || StorageInfo.getState().equals("mounted_ro"))
		{
			if (keyToBlock.containsKey(key))
			{
				return readBlock(keyToBlock.get(key));
			}
			else
			{
				// Callers must check contains first: an unknown key throws, while unmounted
				// storage returns null.
				throw new RuntimeException(
						"The key was not found in the cache. Please make sure to check if the item is in the cache before getting the actual item.");
			}
		}
		return null;
	}

	@Override
	public final void clear()
	{
		// Empties both maps, then deletes the direct children of directory, or creates the
		// directory when it is missing.
		keyToBlock.clear();
		blockToKey.clear();

		File f = new File(directory);
		if (f.isDirectory())
		{
			String[] children = f.list();
			for (int i = 0; i < children.length; i++)
			{
				new File(f, children[i]).delete();
			}
		}
		else
		{
			f.mkdirs();
		}
	}

	private synchronized byte[] readBlock(Block block)
	{
		// Spaces reads at least minDelayMillis apart by sleeping for the remaining time. An
		// interrupt cuts the wait short.
		if (minDelayMillis > 0)
		{
			long now = System.currentTimeMillis();
			if (now - lastAccess < minDelayMillis)
			{
				try
				{
					Thread.sleep(minDelayMillis - (now - lastAccess));
				}
				catch (InterruptedException ex)
				{
				}
			}
			lastAccess = System.currentTimeMillis();
		}

		// Use counts feed BlockSearcher.score, where often-read items score higher and are less
		// likely to be reclaimed.
		block.use();

		byte[] result = null;
		// Items that end in the same file are read with one readFully; items ending in a later
		// file go through readChain.
		if (block.endBlock().index == block.index)
		{
			return readBlockFile(block);
		}
		else
		{
			int index = 0;
			result = readChain(block, result, index);
		}

		return result;
	}

	/**
	 * Returns null if the file is missing or shorter than offset plus size.
	 */
	private byte[] readBlockFile(Block block)
	{
		byte[] bytes = null;
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(directory + block.index + ".dat", "r");
			if (block.offset > 0)
			{
				file.seek(block.offset);
			}
			bytes = new byte[block.size];
			file.readFully(bytes, 0, block.size);
			file.close();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			bytes = null;
		}
		finally
		{
			closeQuietly(file);
		}
		return bytes;
	}

	/**
	 * Reads this file's share of the item into buffer at position x, then recurses with the
	 * remaining size. The array is allocated once, on the first call, at the full item size. Any
	 * I/O failure makes the whole result null.
	 */
	private byte[] readChain(Block block, byte[] buffer, int x)
	{
		RandomAccessFile file = null;
		try
		{
			int sizeLeft = blockSize - block.offset;
			sizeLeft = block.size > sizeLeft ? sizeLeft : block.size;
			file = new RandomAccessFile(directory + block.index + ".dat", "r");
			if (block.offset > 0)
			{
				file.seek(block.offset);
			}
			if (buffer == null)
			{
				buffer = new byte[block.size];
				x = 0;
			}
			for (int i = 0; i < sizeLeft; i++)
			{
				buffer[x] = file.readByte();
				x++;
			}
			file.close();
			if (block.index < block.endBlock().index)
			{
				int size = block.size - sizeLeft;
				// The continuation starts at the header offset. Example: blockSize 1024, offset
				// 1000, size 100 reads 24 bytes here and then 76 from the next file.
				block = new Block(block.index + 1, this.buffer.length, size, blockSize, this.buffer.length);
				buffer = readChain(block, buffer, x);
			}
		}
		catch (FileNotFoundException e)
		{
			buffer = null;
		}
		catch (IOException e)
		{
			buffer = null;
		}
		finally
		{
			closeQuietly(file);
		}
		return buffer;
	}

	private static void closeQuietly(RandomAccessFile file)
	{
		if (file != null)
		{
			try
			{
				file.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	@Override
	public void putBitmap(Bitmap key, String value)
	{
		// Only byte arrays are supported, so both bitmap methods always throw.
		throw new RuntimeException("StoreExternal does not store Bitmaps only byte[] data!");
	}

	@Override
	public Bitmap getBitmap(String key)
	{
		throw new RuntimeException("StoreExternal does not store Bitmaps only byte[] data!");
	}
}
