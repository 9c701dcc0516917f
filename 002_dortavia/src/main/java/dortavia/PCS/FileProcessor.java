/*
 * Splits a file into numbered chunk files in SharedFolder, hands them to a background sender, and
 * joins received chunks back into one file. sendFile opens an output pipe for the given
 * advertisement, stores it in RoomUtilities as this peer's own output pipe, splits the file, and
 * starts a FileSendAgent over the chunk files. Chunk names are the file name plus "-tomscopfile-"
 * and a 1-based index, and merge and deleteSplitedFile rebuild the same names. Both first check
 * that the name resolves directly inside SharedFolder.
 */
package dortavia.PCS;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.ixnerix.pipe.OutputPipe;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.PRA.RoomManager;
import dortavia.SMT.FileMsgSender;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class FileProcessor {
	private PipeAdvertisement pipeAdv;
	private RoomManager roommanager = new RoomManager();
	private RoomUtilities roomutilities = RoomUtilities.getInstance();
    private FileMsgSender fileSender = new FileMsgSender();
    private PeerUtilities peerUtilities =PeerUtilities.getInstance();

	public void sendFile(File file,PipeAdvertisement pipeAdv) {
		this.pipeAdv = pipeAdv;
		OutputPipe outpipe = roommanager.createOutputPipe(pipeAdv,
				roomutilities.getCommunityPipeSvc());
		roomutilities.setOwnOutputPipe(outpipe);
		// Returns the chunk count, or -1 when splitting failed.
		int splitedFileSize = splitFile(file);
		if (splitedFileSize != -1) {
			// The agent appends the indexes 1..splitedFileSize to this path prefix, so the prefix
			// must match the names splitFile wrote.
			FileSendAgent fsa = new FileSendAgent(splitedFileSize,file.getName(),
					"SharedFolder/"+file.getName() + "-tomscopfile-");
			fsa.start();
		}
	}

	public void deleteSplitedFile(String fileName, int fileNum) {

		// Names that leave SharedFolder or reach into a subfolder, such as "../x" or "a/b", are
		// rejected and nothing is deleted.
		if (!isInSharedFolder(fileName))
			return;
		int i;
		for (i = 1; i <= fileNum; i++) {
			File file = new File("SharedFolder/" + fileName + "-tomscopfile-"
					+ i);
			file.delete();
		}
	}

	private static boolean isInSharedFolder(String fileName) {
		try {
			// The placeholder child is only used to get the canonical SharedFolder path as its
			// parent.
			File folder = new File("SharedFolder/" + "tomscopfile")
					.getCanonicalFile().getParentFile();
			File target = new File("SharedFolder/" + fileName)
					.getCanonicalFile();
			// Compares canonical parents, so "sub/x" resolves under SharedFolder/sub and fails the
			// check.
			return folder != null && folder.equals(target.getParentFile());
		} catch (IOException e) {
			// An unresolvable path is treated as being outside the folder.
			return false;
		}
	}

	/**
	 * Concatenates chunks 1..fileNum, in order, into SharedFolder/fileName. It stops at the first
	 * missing chunk. Each chunk is deleted as it is consumed.
	 */
	public static final void merge(String fileName, int fileNum) {
		if (!isInSharedFolder(fileName))
			return;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			// The output is created or truncated before any chunk is checked, so a missing chunk 1
			// leaves an empty file.
			out = new BufferedOutputStream(new FileOutputStream(
					"SharedFolder/" + fileName));
			int i = 1;
			while (i <= fileNum) {
				int temp;
				in = null;
				File sourceFile = new File("SharedFolder/" + fileName
						+ "-tomscopfile-" + i);
				if (!sourceFile.exists())
					break;
				in = new BufferedInputStream(new FileInputStream(sourceFile));
				sourceFile.delete();
				while ((temp = in.read()) != -1) {
					out.write(temp);
				}
				in.close();
				i++;
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			// On failure the output keeps whatever chunks were already appended.
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Closes a stream opened by merge or splitFile. It accepts null for a stream that never opened
	 * and only logs an IOException.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes chunks of at most 1,440,000 bytes. A 1,440,000-byte file gives a full chunk 1 and an
	 * empty chunk 2 and returns 2. An empty file gives one empty chunk and returns 1.
	 */
	private static final int splitFile(File orgFile) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		boolean eof = false;
		// Stays -1 if the input cannot be opened. The catch then sets it to 0, so every failure
		// returns -1, while chunks already written stay on disk.
		int i = -1;
		try {
			in = new BufferedInputStream(new FileInputStream(orgFile));
			i = 1;
			while (!eof) {

				File file = new File("SharedFolder/" + orgFile.getName()
						+ "-tomscopfile-" + i);
				System.out.println(orgFile.getName() + "-tomscopfile-" + i);
				out = null;
				out = new BufferedOutputStream(new FileOutputStream(file));
				// Copies byte by byte through the buffered streams until the chunk is full or the
				// input ends.
				for (int j = 0; j < 1440000; j++) {
					int data = in.read();
					if (data == -1) {
						eof = true;
						break;
					} else {
						out.write(data);
					}
				}

				out.flush();
				out.close();
				i++;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			i = 0;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		System.out.println(i - 1);
		return i - 1;
	}

}
