/*
 * Splits the text input and prints each split, then reads each split to its end, printing the key,
 * value and progress of each record.
 */
package bririRia.test.mapreduceModule;

import java.io.IOException;
import java.util.List;

import bririRia.mapreduceModule.input.InputSplit;
import bririRia.mapreduceModule.input.RecordReader;
import bririRia.mapreduceModule.input.TextFileInputFormat;

public class TextFileInputFormatTest{
	
	public static void main(String[] args) throws IOException, InterruptedException {
		TextFileInputFormat tif = new TextFileInputFormat();
		List<InputSplit> splits = tif.getSplits(null);
		System.out.println("splits =\n" + splits);
		for (InputSplit inputSplit : splits) {
			RecordReader rr = tif.createRecordReader(inputSplit, null);
			// The reader is given its split before the first nextKeyValue call.
			rr.initialize(inputSplit, null);
			System.out.println("RR for " + inputSplit);
			while(rr.nextKeyValue()){
				System.out.println("key = " + rr.getCurrentKey());
				System.out.println("value = " + rr.getCurrentValue());
				System.out.println("progress = " + rr.getProgress());
			}
		}
	}
	
}
