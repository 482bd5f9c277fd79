/*
 * Tests SpeakTask. downloadToFile is run against a local HttpServer, first while it serves audio
 * bytes and then after it stops. A text containing a slash is played through Robolectric's
 * MediaPlayer shadow, and the test checks that every player it creates reaches END. It also checks
 * that CipherUtil.decrypt gives back an empty string in this environment.
 */
package com.velvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CipherUtil;
import unnamed.SpeakTask;

public class SpeakTaskTest extends AppTest {

    @Test
    public void downloadsTheAudioThatTheServerSends_andTheSpeechAddressStaysLockedUnsigned() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // address.
        HttpServer audioServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        audioServer.createContext("/", exchange -> {
            byte[] audio = "ID3 audio bytes".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        audioServer.start();
        String address = "http://127.0.0.1:" + audioServer.getAddress().getPort() + "/speech?tl=en";
        File file = new File(context.getCacheDir(), "speech.mp3");
        assertTrue(SpeakTask.downloadToFile(address, file));
        assertEquals("ID3 audio bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        audioServer.stop(0);
        // With the server stopped, the download reports false instead of failing the test with an
        // exception.
        assertFalse(SpeakTask.downloadToFile(address, file));

        // decrypt returns an empty string here, through either its empty-hash check or its caught
        // exception.
        assertEquals("", CipherUtil.decrypt(context, "qLw0+1tSk6ALyTZbCv5+2D55883SoVi5kBLnvLK4Sn3gEcnIzQvW2pKNG+nroeoXUb3rqTXWB8Fbn6y9zfjMnkjTEjF0mqBE3phcXhRkBheU0j9GLurG2ALTq8MHsbfy"));
    }

    @Test
    public void aTextWithASlashIsPlayed_andEveryPlayerIsReleased() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<Boolean> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // An event 500 ms into the 1000 ms media is recorded only if playback actually ran that
        // far.
        info.scheduleEventAtOffset(500, (player, shadow) -> played.add(true));
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        new SpeakTask(context, null, "either/or", "en").execute();
        // The slash in "either/or" must not stop playback. The wait also needs every created
        // player to be in END, meaning it was released.
        waitFor(() -> !played.isEmpty() && players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }
}
