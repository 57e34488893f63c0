// Stand-in for the RxFFmpeg library, which no registry serves: it hands the command line to the
// system's `ffmpeg` program (Debian's ffmpeg package) instead of a bundled native ffmpeg.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static RxFFmpegInvoke instance;
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final int KEPT_LINES = 10;

    private boolean debug;

    private RxFFmpegInvoke() {
    }

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    /** When true, ffmpeg's output is echoed to System.out. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The job for these ffmpeg arguments (without the program name); subscribe(..) starts it. */
    public Command runCommandRxJava(String[] args) {
        // The real method returns an RxJava Flowable; this plain Command has only subscribe(..).
        return new Command(args, this.debug);
    }

    /**
     * The microseconds of the last "time=HH:MM:SS.xx" in an ffmpeg output line, or -1 when the
     * line has none (or only "time=N/A"); a negative time counts as 0.
     */
    static long parseTimeMicros(String line) {
        Matcher m = TIME.matcher(line);
        long found = -1;
        while (m.find()) {
            long h = Long.parseLong(m.group(2));
            long min = Long.parseLong(m.group(3));
            double s = Double.parseDouble(m.group(4));
            found = m.group(1).isEmpty() ? (h * 3600 + min * 60) * 1000000 + Math.round(s * 1000000) : 0;
        }
        return found;
    }

    /** One ffmpeg run. */
    public static class Command {
        private final String[] args;
        private final boolean debug;

        Command(String[] args, boolean debug) {
            this.args = args == null ? new String[0] : args.clone();
            this.debug = debug;
        }

        /** Runs ffmpeg on a worker thread; the subscriber hears about it on the main thread. */
        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler callbacks = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(callbacks, subscriber);
                }
            }, "ffmpeg").start();
        }

        private void execute(Handler callbacks, final RxFFmpegSubscriber subscriber) {
            List<String> command = new ArrayList<>();
            // The real library takes "ffmpeg" as the first argument; here it is prepended, so
            // callers must leave it out.
            command.add("ffmpeg");
            command.add("-nostdin");
            command.add("-hide_banner");
            for (String a : this.args) {
                command.add(a);
            }
            final ArrayDeque<String> lastLines = new ArrayDeque<>();
            Process process = null;
            int exitCode;
            try {
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // readLine ends a line at \r as well as \n, so every progress update is seen.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (this.debug) {
                        System.out.println(line);
                    }
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    lastLines.addLast(line);
                    if (lastLines.size() > KEPT_LINES) {
                        lastLines.removeFirst();
                    }
                    final long micros = parseTimeMicros(line);
                    if (micros >= 0) {
                        callbacks.post(new Runnable() {
                            @Override
                            public void run() {
                                // The percentage is always -1 here; the real library reports one.
                                subscriber.onProgress(-1, micros);
                            }
                        });
                    }
                }
                exitCode = process.waitFor();
            } catch (IOException e) {
                final String message = e.getMessage();
                callbacks.post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onError(message);
                    }
                });
                return;
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
                callbacks.post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onCancel();
                    }
                });
                return;
            }
            if (exitCode == 0) {
                callbacks.post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onFinish();
                    }
                });
            } else {
                final String message = "ffmpeg exited with code " + exitCode + ":\n" + String.join("\n", lastLines);
                callbacks.post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.onError(message);
                    }
                });
            }
        }
    }
}
