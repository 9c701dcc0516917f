/*
 * Defines an inverted-index job and a word-count job and runs them through LocalExecutor.submit.
 * That method runs map tasks on threads, groups map output per reduce partition, runs the reduce
 * tasks and joins their outputs into output/output.txt under the job's working directory. main
 * runs the inverted index. Both mappers tokenize with the same delimiter set as ContaParola.
 */
package bririRia.test.mapreduceModule.local;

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
import bririRia.mapreduceModule.io.StringWritable;
import bririRia.mapreduceModule.output.TextFileOutputFormat;

public class LocalSubmitter {

    public static void main(String args[]) throws Exception {
        invertedIndex();
    }

    private static void invertedIndex() throws IllegalStateException, IOException, InterruptedException, ClassNotFoundException {
        Job job = new Job();
        job.setInputFormatClass(TextFileInputFormat.class);
        job.setOutputFormatClass(TextFileOutputFormat.class);
        TextFileInputFormat.addLocalInputPath(job, "/home/user/Scrivania/test/input_inverted_index");
        // Both calls get the same directory. When mapreduce.job.input.dir is unset,
        // LocalExecutor's setDefaults derives it from the local input path, taken relative to the
        // working directory.
        TextFileInputFormat.addInputPath_old(job, "/home/user/Scrivania/test/input_inverted_index");
        // set mapper and reducer
        job.setMapperClass(InvertedIndexMapper.class);
        // set map output
        job.setMapOutputKeyClass(StringWritable.class);
        // These classes must match what the mapper writes, because LocalExecutor's sort step
        // builds its deserializers and blank key and value objects from them.
        job.setMapOutputValueClass(StringWritable.class);
        // reducer
        job.setReducerClass(InvertedIndexReducer.class);
        job.setOutputKeyClass(String.class);
        job.setOutputValueClass(String.class);
        // Two reducers give two partitions and the files output_0 and output_1, which are appended
        // in that order into output.txt.
        job.setNumReduceTasks(2);
        LocalExecutor.submit(job);
    }

    /**
     * Pairs each word of a line with the path of the file the line came from. A word seen three
     * times in one file emits that path three times.
     */
    public static class InvertedIndexMapper extends Mapper<Long, String, StringWritable, StringWritable> {

        private static final String separatori = " \n\t\r\b\f\"\'\\.,;:\'()-/[]{}+*=!?<>&|%";

        @Override
        protected void map(Long key, String value, Mapper<Long, String, StringWritable, StringWritable>.Context context) throws IOException, InterruptedException {
            // get the path first
            TextFileInputSplit inputSplit = (TextFileInputSplit) context.getInputSplit();
            // The cast holds only for splits of type TextFileInputSplit; any other split type
            // throws ClassCastException.
            String inputFilePath = inputSplit.getInputFilePath();
            // emit each word with the file it was found in
            StringTokenizer tokenizer = new StringTokenizer(value, separatori);
            while (tokenizer.hasMoreTokens()) {
                StringWritable word = new StringWritable(tokenizer.nextToken());
                context.write(word, new StringWritable(inputFilePath));
            }
        }
    }

    /**
     * Joins all paths for one word, each followed by ", ", so the values a.txt and b.txt give
     * "a.txt, b.txt, ". Repeated paths stay repeated.
     */
    public static class InvertedIndexReducer extends Reducer<StringWritable, StringWritable, String, String> {

        @Override
        public void reduce(StringWritable key, Iterable<StringWritable> values, Reducer<StringWritable, StringWritable, String, String>.Context context) throws IOException, InterruptedException {
            StringBuilder sb = new StringBuilder();
            for (StringWritable stringWritable : values) {
                sb.append(stringWritable).append(", ");
            }
            context.write(key.toString(), sb.toString());
        }
    }

    private static void wordCount() throws IllegalStateException, IOException, InterruptedException, ClassNotFoundException {
        Job job = new Job();
        job.setInputFormatClass(TextFileInputFormat.class);
        job.setOutputFormatClass(TextFileOutputFormat.class);
        TextFileInputFormat.addLocalInputPath(job, "/home/user/Scrivania/test/input");
        TextFileInputFormat.addInputPath_old(job, "/home/user/Scrivania/test/input");
        // set mapper and reducer
        job.setMapperClass(WordCountMapper.class);
        job.setReducerClass(WordCountReducer.class);
        job.setOutputKeyClass(StringWritable.class);
        job.setOutputValueClass(IntWritable.class);
        // Three reducers, so partitions 0 to 2 each feed one reducer.
        job.setNumReduceTasks(3);
        LocalExecutor.submit(job);
    }

    public static class WordCountMapper extends Mapper<Long, String, StringWritable, IntWritable> {

        private static final String separatori = " \n\t\r\b\f\"\'\\.,;:\'()-/[]{}+*=!?<>&|%";
        /**
         * The same IntWritable holding 1 is passed for every token.
         */
        private static final IntWritable ONE = new IntWritable(1);

        @Override
        public void map(Long key, String value, Mapper<Long, String, StringWritable, IntWritable>.Context context) throws IOException, InterruptedException {
            // perform the word counting
            StringTokenizer tokenizer = new StringTokenizer(value, separatori);
            while (tokenizer.hasMoreTokens()) {
                StringWritable word = new StringWritable(tokenizer.nextToken());
                context.write(word, ONE);
            }
        }
    }

    /**
     * processed holds each key this reducer instance has reduced. A key seen again, judged by
     * StringWritable's equals, is printed and the JVM exits with status 1. The lookup is linear in
     * the number of keys seen.
     */
    public static class WordCountReducer extends Reducer<StringWritable, IntWritable, StringWritable, IntWritable> {

        List<StringWritable> processed = new LinkedList<StringWritable>();

        @Override
        public void reduce(StringWritable key, Iterable<IntWritable> values, Reducer<StringWritable, IntWritable, StringWritable, IntWritable>.Context context) throws IOException, InterruptedException {
            int sum = 0;
            if (processed.contains(key)) {
                System.out.println("Errore già processata = " + key + " " + values);
                System.exit(1);
            }
            for (Iterator<IntWritable> it = values.iterator(); it.hasNext();) {
                IntWritable value =  it.next();
                // sum is an int, so a total above 2147483647 wraps to a negative value.
                sum += value.getValue();
            }
            processed.add(key);
            context.write(key, new IntWritable(sum));
        }
    }

    /**
     * Runs the same duplicate check and sum as WordCountReducer, but writes a plain String key and
     * an Integer value.
     */
    public static class WordCountReducer2 extends Reducer<StringWritable, IntWritable,String,Integer> {

        List<StringWritable> processed = new LinkedList<StringWritable>();

        @Override
        public void reduce(StringWritable key, Iterable<IntWritable> values, Reducer<StringWritable, IntWritable,String,Integer>.Context context) throws IOException, InterruptedException {
            int sum = 0;
            if (processed.contains(key)) {
                System.out.println("Errore già processata = " + key + " " + values);
                System.exit(1);
            }
            for (Iterator<IntWritable> it = values.iterator(); it.hasNext();) {
                IntWritable value =  it.next();
                sum += value.getValue();
            }
            processed.add(key);
            // key.getValue() unwraps the word, and sum is autoboxed to Integer.
            context.write(key.getValue(), sum);
        }
    }
}
