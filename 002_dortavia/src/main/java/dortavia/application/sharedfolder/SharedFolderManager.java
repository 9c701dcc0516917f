/*
 * Stores files received from other peers in the local SharedFolder directory. The two forms differ
 * only in how the bytes arrive: a message element whose length sizes the buffer, or a stream read
 * to its end. Both ignore messages whose id equals this peer's own ID, and both act only on type
 * 1, the type SharedFolderListener sends when sharing.
 */
package dortavia.application.sharedfolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.ixnerix.endpoint.ByteArrayMessageElement;

import dortavia.util.PeerUtilities;

public class SharedFolderManager {
	private PeerUtilities peerutilities = PeerUtilities.getInstance();
	public SharedFolderManager() {
	}

	/*------受信したファイルをSharedFolderに保存する(ByteArrayMessageElement版)-------*/
	public void setFile(int type, String targetName, String id, String fileName, String fileSize, ByteArrayMessageElement buf) {
		if (!id.equals(peerutilities.getPeerID())) {
			switch (type) {
			case 1:
				System.out.println(fileName);
				System.out.println(fileSize);
				//☆ファイル名からディレクトリ部分を除く
				String pathName = "SharedFolder/".concat(new File(fileName).getName());
				try {
					byte[] fileImage = new byte[(int) buf.getByteLength()];

					java.io.InputStream is = buf.getStream();
					is.read(fileImage);
					is.close();

					// FileOutputStream truncates an existing file, so a file received twice keeps
					// only the latest bytes.
					FileOutputStream fos = new FileOutputStream(pathName); //☆新規ファイルオープン
					try {
						fos.write(fileImage); //☆ファイルイメージの書き込み
					} finally {
						fos.close();
					}

				} catch (Exception e) {
					// Errors are only printed; the caller is not told whether the file was saved.
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/*------受信したファイルをSharedFolderに保存する(InputStream版)-------*/
	public void setFile(int type, String targetName, String id, String fileName, InputStream fisStream) {
		if (!id.equals(peerutilities.getPeerID())) {
			switch (type) {
			case 1:

				//☆ファイル名からディレクトリ部分を除く
				String pathName = "SharedFolder/".concat(new File(fileName).getName());
				System.out.println(pathName);
				try {
					
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int n;
					// Reads in 4096-byte pieces until the stream reports -1, so the length need
					// not be known beforehand; the stream is closed here once the whole image is
					// buffered.
					while ((n = fisStream.read(chunk)) != -1) { //☆ファイルイメージの一時保存領域にデータ読み込み
						bos.write(chunk, 0, n);
					}
					byte[] fileImage = bos.toByteArray();
					fisStream.close();

					FileOutputStream fos = new FileOutputStream(pathName); //☆新規ファイルオープン
					try {
						fos.write(fileImage); //☆ファイルイメージの書き込み
					} finally {
						fos.close();
					}

				} catch (Exception e) {
					// As in the other form, a failure is printed and the partial file, if any, is
					// left as written.
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
