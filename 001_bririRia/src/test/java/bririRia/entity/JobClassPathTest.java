package bririRia.entity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bririRia.mapreduceModule.JobContext;
import bririRia.mapreduceModule.Mapper;
import bririRia.mapreduceModule.TaskAttemptContextImpl;
import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.util.ReflectionUtils;

/**
 * A task puts the jars it downloaded on the class path, and the job's classes named in its
 * configuration load from them.
 */
public class JobClassPathTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void classOfADownloadedJarLoadsByItsName() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "UserMapper.java").toPath(),
                ("public class UserMapper extends bririRia.mapreduceModule.Mapper<Object, Object, Object, Object> {"
                        + " public String toString() { return \"from the jar\"; } }").getBytes(StandardCharsets.UTF_8));
        String classes = new File(Mapper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", src.getPath(),
                new File(src, "UserMapper.java").getPath()));
        File jars = tmp.newFolder("jars");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(jars, "job.jar")));
        jar.putNextEntry(new JarEntry("UserMapper.class"));
        jar.write(Files.readAllBytes(new File(src, "UserMapper.class").toPath()));
        jar.close();

        new TaskRunner(null, null) {
            @Override
            public Task.TaskStatus call() {
                return null;
            }
        }.updateClassPath(jars.getPath());

        // the lookup a task makes for its mapper
        Configuration conf = new Configuration();
        conf.set(JobContext.MAP_CLASS_ATTR, "UserMapper");
        TaskAttemptContextImpl context = new TaskAttemptContextImpl(conf, TaskAttemptID.forName("attempt_n_0001_m_000000_1"));
        Mapper<?, ?, ?, ?> mapper = ReflectionUtils.newInstance(context.getMapperClass(), conf);
        assertEquals("from the jar", mapper.toString());
    }
}
