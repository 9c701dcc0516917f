/*
 * Receives one piece of a split file per message and writes it under SharedFolder with the piece
 * name it carries. When the piece whose index equals the announced last index arrives, it merges
 * the pieces into the original file and deletes them. Both names are checked to resolve inside
 * SharedFolder before anything is read or written.
 */
package dortavia.SMT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeMsgEvent;
import net.ixnerix.pipe.PipeMsgListener;

import dortavia.PCS.FileProcessor;

/*
 * ファイル共有に関するメッセージを受け取る
 * */

public class FileMsgReceiver implements PipeMsgListener{
	//各種クラスオブジェクトのインスタンス化
	private FileProcessor fileprocessor = new FileProcessor();
	private String fileName; //分割されたファイルを保存するときのファイル名
	private String originalFileName = ""; //下記参照
	/**
	 * Each message overwrites these fields, so they hold only the latest piece's values.
	 */
	private int maxIndex = -1; //分割されたファイルが最後の一つだったら結合される。
	InputStream inputStream = null; //相手から送られてきたInputStream

	public void pipeMsgEvent(PipeMsgEvent event) {
		Message m = null;

		m = event.getMessage();
		fileName = m.getMessageElement("1").toString();
		originalFileName = m.getMessageElement("2").toString(); //遠隔地から送られてきた元のファイル名
		maxIndex = Integer.parseInt(m.getMessageElement("3").toString()); //遠隔地から送られてきた分割数
		if(!isInSharedFolder(fileName) || !isInSharedFolder(originalFileName)){
			System.out.println("Invalid file name: " + fileName);
			return;
		}
		try{
			inputStream = m.getMessageElement("f").getStream();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		//自分のファイル名は(SharedFolder..名)-tomscopfile-(分割index)
		String filePath = "SharedFolder/".concat(fileName);

		FileOutputStream outputStream = null;
		try{
		    //dataはinputStream全てからなる配列
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// The whole piece is read into memory in 4096-byte chunks before the output file is
			// opened, so a failed read creates no file.
			while((n = inputStream.read(chunk)) != -1){
				buffer.write(chunk, 0, n);
			}
			byte[] data = buffer.toByteArray();
		    inputStream.close();
		    /*自分のSharedFolderに、別名で保存*/
		    outputStream = new FileOutputStream(filePath);
		    outputStream.write(data);
		    outputStream.close();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			if(inputStream != null){
				try{ inputStream.close(); }catch(IOException e){}
			}
			if(outputStream != null){
				try{ outputStream.close(); }catch(IOException e){}
			}
		}

		/*maxIndexに達したら、ファイル結合*/
		int thisIndex = Integer.parseInt(fileName.substring(originalFileName.length() + "-tomscopfile-".length() , fileName.length()));
		if(thisIndex == maxIndex){
			FileProcessor.merge(originalFileName, maxIndex);
			//分割ファイルを削除する
			fileprocessor.deleteSplitedFile(originalFileName, maxIndex);
		}
	}

	//ファイル名がSharedFolderの中を指しているかを確認する
	private static boolean isInSharedFolder(String name) {
		try {
			// Canonical paths resolve "..", so "../x" ends up outside the base and is rejected.
			// Because a separator is appended, the base itself is also rejected, and an I/O error
			// counts as outside.
			File base = new File("SharedFolder").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
