/*
 * Builds a JavaFX player view around a MediaPlayer it is given: an optional picture on top and a
 * control bar below with a play/pause sign and a seek track. Clicks on the sign call play or
 * pause, and the player's own callbacks then set the sign's text, so the sign follows the player's
 * real state. A listener on the current time resizes a coloured bar over the track. The control
 * takes ownership of the player: it replaces the player's playing, paused and end-of-media
 * handlers, and destroy must be called when the view is dropped.
 */
package com.galleto.interfaces.file.gui.forms;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Player for FormPanel's video and audio: the picture when showing video, then a bar with a
 * play/pause sign and a position track that seeks where it is clicked. Built from plain shapes,
 * as only the JavaFX graphics and media modules are at hand.
 */
public class MediaControl extends BorderPane
{
    private static final String PLAY_SIGN = "\u25B6";
    private static final String PAUSE_SIGN = "\u275A\u275A";

    /**
     * Kept for destroy; after destroy the player is disposed and this control can no longer play.
     */
    private final MediaPlayer mediaPlayer;

    public MediaControl(MediaPlayer mediaPlayer, int width, int height, boolean showVideo)
    {
        this.mediaPlayer = mediaPlayer;

        if (showVideo)
        {
            MediaView mediaView = new MediaView(mediaPlayer);
            mediaView.setFitWidth(width);
            mediaView.setFitHeight(height);
            // The picture is scaled to fit inside width by height while keeping its aspect ratio,
            // so one side may come out smaller.
            mediaView.setPreserveRatio(true);
            setCenter(mediaView);
        }

        Text playButton = new Text(PLAY_SIGN);
        playButton.setCursor(Cursor.HAND);
        // Only the player is told what to do here; the sign's text is changed by the onPlaying and
        // onPaused handlers set just below.
        playButton.setOnMouseClicked(e ->
        {
            if (mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING)
            {
                mediaPlayer.pause();
            }
            else
            {
                mediaPlayer.play();
            }
        });
        mediaPlayer.setOnPlaying(() -> playButton.setText(PAUSE_SIGN));
        mediaPlayer.setOnPaused(() -> playButton.setText(PLAY_SIGN));
        // Pausing fires onPaused, which puts the play sign back, and the seek to zero leaves the
        // position bar at its start.
        mediaPlayer.setOnEndOfMedia(() ->
        {
            // Back to the start, ready to play again.
            mediaPlayer.pause();
            mediaPlayer.seek(Duration.ZERO);
        });

        // 40 pixels are left for the sign and the 10 pixel gap of the bar, so a width of 400 gives
        // a 360 pixel track.
        Rectangle track = new Rectangle(width - 40, 6, Color.LIGHTGRAY);
        Rectangle position = new Rectangle(0, 6, Color.SEAGREEN);
        StackPane trackPane = new StackPane(track, position);
        // Anchored at the left so that a growing width fills the track from its start.
        StackPane.setAlignment(position, Pos.CENTER_LEFT);
        track.setCursor(Cursor.HAND);
        track.setOnMouseClicked(e ->
        {
            Duration total = mediaPlayer.getTotalDuration();
            // Skips the seek while the total is unknown, null or zero, as before the media is
            // ready, which also avoids dividing by zero below.
            if (total != null && total.greaterThan(Duration.ZERO))
            {
                // The click's x is relative to the track, so with a 360 pixel track and 200 s of
                // media a click at x 90 seeks to 0.25 of the total, 50 s.
                mediaPlayer.seek(total.multiply(e.getX() / track.getWidth()));
            }
        });
        mediaPlayer.currentTimeProperty().addListener((observable, oldTime, newTime) ->
        {
            Duration total = mediaPlayer.getTotalDuration();
            if (total != null && total.greaterThan(Duration.ZERO))
            {
                // The width is proportional to the elapsed share: 50 s of 200 s on a 360 pixel
                // track gives 90 pixels.
                position.setWidth(track.getWidth() * newTime.toMillis() / total.toMillis());
            }
        });

        HBox bar = new HBox(10, playButton, trackPane);
        bar.setAlignment(Pos.CENTER_LEFT);
        setBottom(bar);
    }

    public void destroy()
    {
        // Stops playback before disposing, which frees the player's native resources.
        mediaPlayer.stop();
        mediaPlayer.dispose();
    }
}
