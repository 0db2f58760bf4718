package de.welnelin.niklas.locator.loc.shared.notification;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.Consts;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Dieser Spieler spielt lediglich einfache, Vibration und Klingerl.
 */
public final class AccusticNotificationPlayer {

    /**
     * Legt fest, dass beim Abspielen von Klingerln die Lautstärke von Klingerln mit der halben Systemlautstärke bespielt werden soll.
     */
    public static void setStreamRingVolumeToHalfOfMaximum(final Context context) {
        // Flag 0 sets the ring volume silently, with no volume panel or feedback sound.
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Half of the system stream maximum, rounded down by integer division: a maximum of 7
        // gives 3, and a maximum of 1 gives 0.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2, 0);
    }

    private final Context context;
    private final Vibrator vibrator;

    private long vibrationDuration;
    private Date vibrationStart;

    private Ringtone ringtone;
    private boolean stopRingtone;

    /**
     * Initialisiert den Spieler mit dem übergebenen Context.
     *
     * @param context Der Context.
     */
    public AccusticNotificationPlayer(final Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Lässt das Device für eine normale Notification vibrieren.
     */
    public synchronized void vibrateForNotification() {
        vibrate(Consts.VIBRATIONPATTERN_NOTIFICATION);
    }

    /**
     * Lässt das Device für eine wichtige Notification (Alarm) vibrieren.
     */
    public synchronized void vibrateForImportantNotification() {
        vibrate(Consts.VIBRATIONPATTERN_IMPORTANTNOTIFICATION);
    }

    /**
     * Spielt für eine normale Notification das Klingerl ab.
     */
    public synchronized void playRingtoneForNotification() {
        playRingtone(AndroidUtils.buildURIForRawResource(context, R.raw.notification_ringtone));
    }

    /**
     * Spielt für eine wichtige Notification (Alarm) das Klingerl ab.
     */
    public synchronized void playRingtoneForImportantNotification() {
        // The volume is set before every attempt, even when a ringtone is still playing and the
        // new one is skipped.
        setStreamRingVolumeToHalfOfMaximum(context);
        playRingtone(AndroidUtils.buildURIForRawResource(context, R.raw.importantnotification_ringtone));
    }

    /**
     * Löse das Vibrieren des Devices aus. Es werden nur eindeutig unverwechselbare Vibrationen unterstützt. Doppelte Vibrationen werden
     * nicht unterstützt.
     *
     * @param vibrationPattern Das Pattern das vibriert wird.
     */
    private void vibrate(final long[] vibrationPattern) {
        // While an earlier pattern's time window is still open, any further request is dropped,
        // not queued, whatever its pattern.
        if (!checkIfVibrationIsPlaying()) {
            vibrationDuration = determineVibrationDuration(vibrationPattern);
            vibrationStart = new Date();
            // Repeat index -1 plays the pattern once.
            vibrator.vibrate(vibrationPattern, -1);
        }
    }

    /**
     * Prüft, ob gerade vibriert wird oder nicht.
     *
     * @return <b>true</b>, wenn das Gerät momentan vibriert, andernfalls <b>false</b>.
     */
    private boolean checkIfVibrationIsPlaying() {
        boolean vibrationIsPlaying = false;

        // A null start means nothing has vibrated yet.
        if (vibrationStart != null) {
            final long timePassedSinceVibrationBegin = new Date().getTime() - vibrationStart.getTime();

            // The bound is inclusive, so a request at exactly the computed end still counts as
            // playing.
            if (timePassedSinceVibrationBegin <= vibrationDuration) {
                vibrationIsPlaying = true;
            }
        }

        return vibrationIsPlaying;
    }

    /**
     * Ermittelt die Länge der Vibration.
     *
     * @param pattern Das Pattern, für das die voraussichtliche Dauer der Vibrationen ermittelt werden soll.
     * @return Die Länge des Patterns.
     */
    private long determineVibrationDuration(final long[] pattern) {
        long tempVibrationDuration = 0;

        // Delays and on-times are summed alike, as milliseconds: {0, 200, 100, 200} gives 500 ms.
        // An empty pattern gives 0.
        for (final long element : pattern) {
            tempVibrationDuration = tempVibrationDuration + element;
        }

        return tempVibrationDuration;
    }

    /**
     * Spielt ein Klingerl.
     *
     * @param ringtoneURI die URI, die bespielt werden soll.
     */
    private void playRingtone(final Uri ringtoneURI) {
        // A running ringtone is never interrupted or replaced. A new request during playback is
        // ignored.
        if (ringtone == null || !ringtone.isPlaying()) {
            // The stop flag is cleared here, so a later play after stopRingtone() works again.
            stopRingtone = false;
            ringtone = RingtoneManager.getRingtone(context, ringtoneURI);

            if (ringtone != null) {
                ringtone.play();
            } // Nur abspielen, wenn ein Ringtone ermittelt werden konnte.
        } // Nur wenn kein Ringtone existiert oder es gerade nicht spielt.
    }

    /**
     * Spielt das Klingerl wiederholt für die angegebene Dauer. Die Länge der Iterationen für das Neustarten des Ringtones wird fix auf 500ms gesetzt.
     *
     * @param pURI        Die zu startende URI für das Klingerl.
     * @param pDauerMinuten Die Dauer in Minuten, für die das Klingerl bespielt wird.
     */
    @SuppressWarnings("unused")
    private void playRingtone(final Uri pURI, final int pDauerMinuten) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Date jetzt = new Date();

                // The loop runs until pDauerMinuten minutes have passed since start or
                // stopRingtone() sets the flag. Each pass restarts the tone only if the previous
                // one has finished.
                while (DateTime.now().minusMinutes(pDauerMinuten).isBefore(new DateTime(jetzt)) && stopRingtone == false) {
                    playRingtone(pURI);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        // do nothing
                    }
                } // while
            } // run
        }) // Thread
        .start();

    }

    /**
     * Stoppt das momentan laufende Klingerl, sofern es von diesem Spieler abgespielt wurde.
     */
    public synchronized void stopRingtone() {
        if (ringtone != null) {
            stopRingtone = true;
            ringtone.stop();
        } // Nur wenn es ein Ringtone zum Stoppen gibt.
    }

}
