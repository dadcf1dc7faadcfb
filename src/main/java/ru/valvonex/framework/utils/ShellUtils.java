/*
 * Runs shell commands through Runtime.exec. One method only checks whether a command ends with
 * exit code 0. The other sends lines to a process's standard input and collects its output as
 * strings. Both always destroy the process, and both report failures by their return value instead
 * of throwing.
 */
package ru.valvonex.framework.utils;

import android.support.annotation.NonNull;

import java.io.PrintWriter;
import java.util.Collection;

public class ShellUtils {

    /**
     * Runs the command and waits for it to end; true only for exit code 0. A command that can't
     * start, or an interrupted wait, gives false.
     */
    public static boolean isShellExecutable(String execCommand) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(execCommand);
            int exitValue = process.waitFor();
            return exitValue == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                }
            }
        }
    }

    @NonNull
    public static String[] getShellExecOutput(@NonNull String... shellExec) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shellExec[0]);
            if (shellExec.length > 1) {
                PrintWriter out = null;
                try {
                    // Input is written and the stream closed before the output is read, so a
                    // program that reads until end of input can finish.
                    out = new PrintWriter(process.getOutputStream());
                    for (int i = 1; i < shellExec.length; ++i) {
                        out.println(shellExec[i]);
                    }
                    out.flush();
                } catch (Exception e) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Output is read only after input has been sent. Standard error is not read here.
            Collection<String> collection = IoUtils.readStrings(process.getInputStream(), true);
            return (String[])collection.toArray(new String[collection.size()]);
        } catch (Exception e) {
            return new String[0];
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                }
            }
        }
    }

}
