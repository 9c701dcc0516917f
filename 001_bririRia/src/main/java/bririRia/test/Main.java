package bririRia.test;

import java.lang.reflect.Method;

public class Main {

    static public class Base {

    }

    static public class Derived extends Base {
    }

    /**
     *
     * @param args a string array containing the command line parameters. By
     * convention, the first element of that array should be the <bold>name of
     * the class</bold> to be executed as main.
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {

        // With no arguments, a default class name is used.
        if (args.length < 1) {
            args = new String[]{"bririRia.test.networkModule.ConnectionTest_Server"};
            System.out.println("No args. use " + args[0]);
        }
        // Works only when the first public method getMethods returns is static and takes one
        // String[]. It receives a null target and an empty array.
        Class mainClass = Class.forName(args[0]);

        Method[] methods = mainClass.getMethods();
        Method main = methods[0];

        Object[] params = {new String[0]};
        main.invoke(null, params);
    }
}
