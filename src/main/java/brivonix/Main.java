/*
 * Runs the conversion of the file named by the first argument on a new thread.
 */
package brivonix;

import com.bralaren.converter.processConvert;

public class Main {

    public static void main(String[] args) {
        Thread thread = new Thread(new processConvert(args[0]));
        thread.start();
    }
}
