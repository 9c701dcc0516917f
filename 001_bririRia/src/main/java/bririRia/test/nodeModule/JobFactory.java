/*
 * Builds ready-configured jobs for number sorting, a single-reducer sorting variant, word counting
 * and an inverted index, and holds the mapper and reducer classes those jobs run. Each factory
 * method creates a Job and sets text-file input and output formats. It then points the mapper,
 * reducer and key/value types at the nested classes, takes the jar from the mapper class with a
 * fixed fallback path, and fixes the reduce task count. Jobs come back unsubmitted, so a caller
 * can still add input paths or change settings before handing them on.
 */
package bririRia.test.nodeModule;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.Mapper;
import bririRia.mapreduceModule.Reducer;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.mapreduceModule.input.TextFileInputSplit;
import bririRia.mapreduceModule.io.IntWritable;
import bririRia.mapreduceModule.io.NullWritable;
import bririRia.mapreduceModule.io.StringWritable;
import bririRia.mapreduceModule.output.TextFileOutputFormat;

public class JobFactory {
	
	public static final String INPUT_DIR_PATH =	"input/";
		
	/**
	 * Reads the local input/input_sorter path: each map call emits the leading integer of a line
	 * as key, and the reducer writes only that key.
	 */
	public static Job sorter() throws IllegalStateException, IOException, InterruptedException, ClassNotFoundException {
		Job job = new Job();
		job.setJobName("Sorter job");
		
		//Specify various job-specific parameters
		job.setInputFormatClass(TextFileInputFormat.class);
		job.setOutputFormatClass(TextFileOutputFormat.class);
// Registered as a local path, which JobSubmissionTest.provideInput reads back with
// getLocalInputPath and copies into a shared temp directory.
TextFileInputFormat.addLocalInputPath(job, "input/input_sorter");

		job.setMapperClass(SorterMapper.class);
		job.setMapOutputKeyClass(IntWritable.class);
		job.setMapOutputValueClass(NullWritable.class);
		job.setReducerClass(SorterReducer.class);
		job.setOutputKeyClass(IntWritable.class);
		// The final value type is a plain String, matching the empty string SorterReducer writes
		// after each key.
		job.setOutputValueClass(String.class);
		
		//Set the classes in charge of managing data until the end of the job.
		job.setJarByClass(SorterMapper.class);
	
		// If setJarByClass records no jar, the fallback path is relative to the working directory;
		// JobSubmissionTest later copies whichever jar ends up here.
		if(job.getJar() == null) {
			job.setJar("./dist/BririRia.jar");
		}
		
		// Each reduce task yields its own output_<task id> file, which JobSubmissionTest downloads
		// one by one as REDUCE_COMPLETED events arrive.
		job.setNumReduceTasks(3);
		return job;
	}
	
	/**
	 * Same mapper, reducer and types as sorter, but no local input path is added and one reduce
	 * task gathers all keys, so the caller supplies the input.
	 */
	public static Job chainSorter() throws IllegalStateException, IOException, InterruptedException, ClassNotFoundException {
		Job job = new Job();
		job.setJobName("Chain Sorter job");
		
		//Specify various job-specific parameters
		job.setInputFormatClass(TextFileInputFormat.class);
		job.setOutputFormatClass(TextFileOutputFormat.class);

		job.setMapperClass(SorterMapper.class);
		job.setMapOutputKeyClass(IntWritable.class);
		job.setMapOutputValueClass(NullWritable.class);
		job.setReducerClass(SorterReducer.class);
		job.setOutputKeyClass(IntWritable.class);
		job.setOutputValueClass(String.class);
		
		//Set the classes in charge of managing data until the end of the job.
		job.setJarByClass(SorterMapper.class);
	
		if(job.getJar() == null) {
			job.setJar("./dist/BririRia.jar");
		}
		
		job.setNumReduceTasks(1);
		return job;
	}

	/**
	 * Counts tokens in input/input_word_count: the mapper emits (token, 1) per token and the
	 * reducer sums those ones per token.
	 */
	public static Job wordCount() throws IllegalStateException, IOException, InterruptedException, ClassNotFoundException {
		Job job = new Job();
		job.setJobName("Word count");

		//Specify various job-specific parameters
		job.setInputFormatClass(TextFileInputFormat.class);
		job.setOutputFormatClass(TextFileOutputFormat.class);
		
TextFileInputFormat.addLocalInputPath(job, "input/input_word_count");

		// No map output key/value classes are set here; the mapper already emits the same
		// StringWritable/IntWritable types declared as final output below.
		job.setMapperClass(WordCountMapper.class);
		job.setReducerClass(WordCountReducer.class);
		job.setOutputKeyClass(StringWritable.class);
		job.setOutputValueClass(IntWritable.class);
		
		//Set the classes in charge of managing data until the end of the job.
		job.setJarByClass(WordCountMapper.class);
		
		if(job.getJar() == null) {
			job.setJar("./dist/BririRia.jar");
		}
		
		job.setNumReduceTasks(3);
		
		return job;
	}
	
	/**
	 * Maps each token to the path of the file it came from and joins those paths per token; unlike
	 * the other jobs, no job name is set.
	 */
	public static Job invertedIndex() throws IllegalStateException, IOException, InterruptedException, ClassNotFoundException{
		Job job = new Job();
		
		job.setInputFormatClass(TextFileInputFormat.class);
		job.setOutputFormatClass(TextFileOutputFormat.class);
		
TextFileInputFormat.addLocalInputPath(job, "input/input_inverted_index");
		
		job.setMapperClass(InvertedIndexMapper.class);
		job.setMapOutputKeyClass(StringWritable.class);
		job.setMapOutputValueClass(StringWritable.class);
		job.setReducerClass(InvertedIndexReducer.class);
		// Plain Strings because the reducer writes key.toString() and the joined path list rather
		// than writables.
		job.setOutputKeyClass(String.class);
		job.setOutputValueClass(String.class);
		job.setJarByClass(InvertedIndexMapper.class);
		if(job.getJar() == null) {
			job.setJar("./dist/BririRia.jar");
		}
		job.setNumReduceTasks(2);
		return job;
	}
	
	//------------------------------------------------------
	// INVERTED_INDEX
	//------------------------------------------------------
	public static class InvertedIndexMapper extends Mapper<Long, String, StringWritable, StringWritable> {

	// a set of characters (delimiters) 
	private final static String separatori = " \n\t\r\b\f\"\'\\.,;:'()-/[]{}+*=!?<>&|%";

       // The map method 
        protected void map(Long key, String value, Context context)  throws IOException, InterruptedException {

			// ottengo l'input split
			TextFileInputSplit inputSplit = (TextFileInputSplit)context.getInputSplit();

			// ottengo l'URL del file di cui fa parte lo split in esame
			String inputFilePath = inputSplit.getInputFilePath();

    	    // Every character of separatori is a delimiter on its own, and empty tokens between
    	    // adjacent delimiters are skipped, so "don't-stop!" yields don, t and stop.
    	    StringTokenizer itr = new StringTokenizer(value,separatori);

            while (itr.hasMoreTokens()) {

                StringWritable word = new StringWritable( itr.nextToken());
                // The path comes from the split, so every token of this record carries the same
                // document name.
                StringWritable documentName = new StringWritable(inputFilePath);

				// mando in output una coppia <word, documentName>
                context.write(word, documentName);
            }
        }
    }

    //--------------------------------------------------------
    
    public static class InvertedIndexReducer extends Reducer< StringWritable, StringWritable, String, String> {
        
     /**
      * Appends each document name followed by ", "; values a.txt, b.txt give "a.txt, b.txt, ",
      * trailing separator included, and a file that held the word twice is listed twice.
      */
     public void reduce( StringWritable key, Iterable<StringWritable> values, Context context) throws IOException, InterruptedException {
			StringBuilder sb = new StringBuilder();
			
			for (StringWritable stringWritable : values) {
				sb.append(stringWritable).append(", ");
			}
			
			context.write(key.toString(), sb.toString());
        }
    }
	
	//------------------------------------------------------
	// WORD_COUNT
	//------------------------------------------------------
	public static class WordCountMapper extends Mapper<Long, String, StringWritable, IntWritable> {

	// a set of characters (delimiters) 
	private final static String separatori = " \n\t\r\b\f\"\'\\.,;:'()-/[]{}+*=!?<>&|%";
	// an Int Writable of value one
	private final static IntWritable ONE = new IntWritable(1);

        @Override
        public void map(Long key, String value, Context context)  throws IOException, InterruptedException {


    	    // Same delimiter set as the inverted index mapper; a line made only of delimiters
    	    // produces no output.
    	    StringTokenizer itr = new StringTokenizer(value,separatori);

            while (itr.hasMoreTokens()) {

                // Every pair reuses the single static ONE instance as its value instead of a new
                // IntWritable.
                StringWritable word = new StringWritable( itr.nextToken());

				// mando in output una coppia < word, One >
                context.write(word,  ONE);
            }

        }
    }
    
    //--------------------------------------------------------
    
    public static class WordCountReducer extends Reducer< StringWritable, IntWritable, StringWritable, IntWritable> {
        
        List<StringWritable> processed = new LinkedList<StringWritable>();
        
     /**
      * Walks the values once and adds their ints: (cat, [1, 1, 1]) writes (cat, 3); the int sum
      * wraps past Integer.MAX_VALUE.
      */
     public void reduce( StringWritable key, Iterable<IntWritable> values, Context context) throws IOException, InterruptedException {

            int sum = 0;
            Iterator<IntWritable> it = values.iterator();
            while( it.hasNext() ) {
                IntWritable value = it.next();
                sum += value.getValue();
            }
            
            context.write(key, new IntWritable(sum));
        }
    }
	
	//------------------------------------------------------
	// SORTER
	//------------------------------------------------------
	public static class SorterMapper extends Mapper<Long, String, IntWritable, NullWritable> {
		
		private static final StringWritable EMPTY_STRING = new StringWritable("");
		
		@Override
		protected void map(Long key, String value, Context context) throws IOException, InterruptedException {
			//Read the number
			String numberText = new StringTokenizer(value, " ").nextToken();
			// Only the first space-separated token counts: "42 apples" gives key 42. A blank line
			// makes nextToken throw NoSuchElementException, and a non-integer token makes parseInt
			// throw NumberFormatException.
			IntWritable number = new IntWritable(Integer.parseInt(numberText));
			
			
			//Produce output
			context.write(number, NullWritable.get());
		}
	}
	
	public static class SorterReducer extends Reducer<IntWritable, IntWritable, IntWritable, String> {

		@Override
		protected void reduce(IntWritable key, Iterable<IntWritable> values, Context context) throws IOException, InterruptedException {
			
			// The values are never read; each call writes its key paired with an empty string.
			context.write(key, "");
		}
	}
}
