/*
 * Lets an object be handed a Configuration and give it back.
 */
package bririRia.mapreduceModule.conf;

public interface Configurable {

    void setConf(Configuration conf);

    Configuration getConf();
}
