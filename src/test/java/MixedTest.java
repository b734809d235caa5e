/*
 * Runs the Mixed applet inside a real Frame with Host acting as its stub, context and audio clip.
 * Host records each clip request and each play, loop and stop in calls, and the anonymous subclass
 * counts every createImage(ImageProducer) call as a frame. One test lets the render thread run to
 * its end and checks the frame total and the audio calls. The other checks the Music parameter and
 * that stop ends the thread and start makes a new one. open must be called before each test body,
 * since close disposes the frame it creates.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the applet in a small host of the test's own: code base target/, pictures from the toolkit
 * and a recording AudioClip.
 */
public class MixedTest {

    // loading 1, the bar 11, then every part's frames from loadingDone to august2000
    static final int FRAMES = 1 + 11 + 30 + 403 + 175 + 461 + 44 + 226 + 325 + 84 + 170 + 150 + 45 + 100;

    /**
     * Written from the applet's threads while the test thread reads it, so access is synchronized.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final AtomicInteger frames = new AtomicInteger();
    Frame frame;

    /**
     * One object plays three roles: getAppletContext and getAudioClip both return this, so the
     * applet's audio calls end up in calls.
     */
    class Host implements AppletStub, AppletContext, AudioClip {
        final String music;

        Host(String music) {
            this.music = music;
        }

        public URL getCodeBase() {
            try {
                // The code base is the target directory; clip URLs are recorded relative to it,
                // such as data/loop.au.
                return new File("target").toURI().toURL();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public URL getDocumentBase() {
            return getCodeBase();
        }

        public String getParameter(String name) {
            // Only Music is answered; every other parameter is null, as is Music when open is
            // given null.
            return name.equals("Music") ? music : null;
        }

        public boolean isActive() {
            return true;
        }

        public AppletContext getAppletContext() {
            return this;
        }

        public void appletResize(int width, int height) {
        }

        public AudioClip getAudioClip(URL url) {
            calls.add("get " + url.toString().replace(getCodeBase().toString(), ""));
            return this;
        }

        public Image getImage(URL url) {
            return Toolkit.getDefaultToolkit().createImage(url);
        }

        public void play() {
            calls.add("play");
        }

        public void loop() {
            calls.add("loop");
        }

        public void stop() {
            calls.add("stop");
        }

        public java.applet.Applet getApplet(String name) {
            return null;
        }

        public Enumeration<java.applet.Applet> getApplets() {
            return Collections.emptyEnumeration();
        }

        public void showDocument(URL url) {
        }

        public void showDocument(URL url, String target) {
        }

        public void showStatus(String status) {
        }

        public void setStream(String key, InputStream stream) {
        }

        public InputStream getStream(String key) {
            return null;
        }

        public Iterator<String> getStreamKeys() {
            return Collections.emptyIterator();
        }
    }

    Mixed open(String music) {
        // Each frame the applet builds goes through this override, which is what FRAMES counts.
        Mixed applet = new Mixed() {
            public Image createImage(ImageProducer producer) {
                frames.incrementAndGet();
                return super.createImage(producer);
            }
        };
        // The stub is set before init because init reads the Music parameter and asks for the clip
        // through it.
        applet.setStub(new Host(music));
        frame = new Frame();
        frame.setLayout(null);
        applet.setBounds(0, 0, 320, 200);
        frame.add(applet);
        frame.setSize(340, 240);
        frame.setVisible(true);
        applet.init();
        return applet;
    }

    @AfterEach
    void close() {
        // Also called inside the second test between opens; the AfterEach call then disposes the
        // last frame.
        frame.dispose();
    }

    @Test
    void playsTheWholeShow() throws Exception {
        Mixed applet = open("YES");
        List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
        applet.start();
        // _runner is the render thread that start creates; exceptions it throws are collected in
        // failures instead of being lost.
        Thread runner = applet._runner;
        runner.setUncaughtExceptionHandler((t, e) -> failures.add(e));
        // Waits up to ten minutes for the show to end by itself.
        runner.join(600000);
        assertFalse(runner.isAlive(), "the render thread did not end");
        assertEquals(List.of(), failures);
        assertEquals(FRAMES, frames.get());
        // Exactly one clip is fetched, looped once and stopped once at the end.
        assertEquals(List.of("get data/loop.au", "loop", "stop"), calls);
    }

    @Test
    void stopEndsThreadAndMusicAndStartPlaysAgain() throws Exception {
        Mixed applet = open("NO");
        // With Music set to NO, init asks for no clip.
        assertEquals(List.of(), calls);
        close();

        // a page without the Music parameter plays nothing
        applet = open(null);
        assertEquals(List.of(), calls);
        close();

        applet = open("YES");
        // The clip is fetched during init, before start.
        assertEquals(List.of("get data/loop.au"), calls);
        applet.start();
        Thread first = applet._runner;
        // Polls until the music starts, failing if the thread dies first.
        while (!calls.contains("loop")) {
            assertTrue(first.isAlive());
            Thread.sleep(50);
        }
        applet.stop();
        first.join(10000);
        assertFalse(first.isAlive());
        // stop clears _runner, and the last audio call is stop.
        assertNull(applet._runner);
        assertEquals("stop", calls.get(calls.size() - 1));

        int before = frames.get();
        applet.start();
        // A restart makes a new thread, which must draw at least one frame within a second.
        assertNotSame(first, applet._runner);
        Thread.sleep(1000);
        assertTrue(frames.get() > before, "no frame after start()");
        applet.stop();
    }
}
