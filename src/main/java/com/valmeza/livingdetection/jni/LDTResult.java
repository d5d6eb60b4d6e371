package com.valmeza.livingdetection.jni;

/**
 * What the native detector answers: process is the progress in percent (100 done, 0 an error).
 */
public class LDTResult {
    public int process;
    public String msg;
    public String data;

    public LDTResult(int process, String msg, String data) {
        this.process = process;
        this.msg = msg;
        this.data = data;
    }
}
