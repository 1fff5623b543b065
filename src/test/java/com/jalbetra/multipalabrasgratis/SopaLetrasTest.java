/*
 * Robolectric tests that start the word-search activity SopaLetras through the manifest's launcher
 * intent, drive it by clicking grid cells, and check its fields, header text, toasts, sounds,
 * dialogs and the default shared preferences it writes. Tests that need a level other than one
 * write nivelsopa before launching, and several relaunch to check what the activity restores from
 * preferences. Helpers find a word's cells in the activity's casillero array, read the latest
 * toast's text, and poll while idling the main looper so that work posted by the activity's timers
 * actually runs.
 */
package com.jalbetra.multipalabrasgratis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of SopaLetras, started as Android starts it: the launcher activity of the manifest.
 * The step timers are real java.util.Timer threads, so the tests wait in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class SopaLetrasTest {

    /**
     * The application context and its default preferences, fetched anew in setUp so each test
     * reads the same store the activity uses.
     */
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Robolectric decodes no audio: every sound gets one second of media info.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Preferences start empty in each test, so a launch with no seeded level begins at level
        // one, as the first test shows.
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private ActivityController<SopaLetras> launchController() {
        // The intent comes from the package manager rather than being built by hand, so a change
        // to the manifest's launcher activity fails here before any game check runs.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SopaLetras.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the grid, header and
        // first toast exist when this returns.
        return Robolectric.buildActivity(SopaLetras.class, launch).setup();
    }

    private SopaLetras launch() {
        return launchController().get();
    }

    private void startAtLevel(int nivel) {
        // commit() writes synchronously, so the value is in place before the next launch reads it.
        preferences.edit().putInt("nivelsopa", nivel).commit();
    }

    private static void tap(SopaLetras activity, int columna, int fila) {
        // Cell views have the id columna * 100 + fila; column 5, row 7 is id 507, which the first
        // test checks exists on an 8 by 6 grid.
        activity.findViewById(columna * 100 + fila).performClick();
    }

    /** A selection: a tap on its first cell, then one on its last. */
    private static void select(SopaLetras activity, int columnaInicial, int filaInicial, int columnaFinal, int filaFinal) {
        tap(activity, columnaInicial, filaInicial);
        tap(activity, columnaFinal, filaFinal);
    }

    /** Taps the first and the last cell of the word as it lies in the grid. */
    private static void find(SopaLetras activity, String palabra) {
        int[] ends = locate(activity, palabra, true);
        assertNotNull(palabra + " is not in the grid", ends);
        select(activity, ends[0], ends[1], ends[2], ends[3]);
    }

    /**
     * Start and end cells of the word inside the visible grid, read right or down, and also left
     * or up when reversed is true; null when it is not there.
     */
    private static int[] locate(SopaLetras activity, String palabra, boolean reversed) {
        // Each step is {column change, row change}: right and down always, plus left and up when
        // reversed is true; diagonals are never searched.
        int[][] steps = reversed ? new int[][] {{1, 0}, {0, 1}, {-1, 0}, {0, -1}} : new int[][] {{1, 0}, {0, 1}};
        int n = palabra.length();
        for (int[] step : steps) {
            for (int columna = 0; columna < activity.columnas; columna++) {
                for (int fila = 0; fila < activity.filas; fila++) {
                    // The cell the word would end on; for a four-letter word starting at column 2
                    // and moving left it is 2 - 3 = -1, so that start is skipped before any letter
                    // is read.
                    int ultimaColumna = columna + step[0] * (n - 1), ultimaFila = fila + step[1] * (n - 1);
                    if (ultimaColumna < 0 || ultimaColumna >= activity.columnas || ultimaFila < 0 || ultimaFila >= activity.filas) {
                        continue;
                    }
                    int i = 0;
                    // Compares letters in order and stops at the first mismatch, so i reaches n
                    // only when every letter matches.
                    while (i < n && activity.casillero[columna + step[0] * i][fila + step[1] * i] == palabra.charAt(i)) {
                        i++;
                    }
                    if (i == n) {
                        // Returned as {start column, start row, end column, end row}, the order
                        // select expects.
                        return new int[] {columna, fila, ultimaColumna, ultimaFila};
                    }
                }
            }
        }
        return null;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns an empty string when no toast was shown, so the equals and startsWith checks
        // fail by message instead of throwing; the text is read from the custom layout's
        // toastMessage view.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    /** Lets the timers run, idling the main looper, until the condition holds. */
    private static void waitFor(BooleanSupplier condition, long milliseconds) throws InterruptedException {
        long end = System.currentTimeMillis() + milliseconds;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition already true passes at
            // once and a late one fails only after the wait has run out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Sleeping lets the Timer threads post their work; idling then runs those posts on the
            // main looper, every 50 ms.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String header(SopaLetras activity) {
        return activity.parteSuperior.getText().toString();
    }

    @Test
    public void startsLevelOneWithItsWordInTheGrid() {
        SopaLetras activity = launch();

        // An empty store gives level one with an 8-row, 6-column grid holding one word from the
        // novice or mixed list.
        assertEquals(1, activity.nivel);
        assertEquals(8, activity.filas);
        assertEquals(6, activity.columnas);
        assertNotNull(activity.findViewById(5 * 100 + 7));
        assertEquals(1, activity.totalPalabrasNivel);
        String palabra = activity.palabrasEscondidas[0];
        assertTrue(palabra, Arrays.asList(activity.getResources().getStringArray(R.array.palabras_novato)).contains(palabra)
                || Arrays.asList(activity.getResources().getStringArray(R.array.palabras_varios)).contains(palabra));
        // On level one the word reads forward, right or down.
        assertNotNull(locate(activity, palabra, false));
        for (int columna = 0; columna < 6; columna++) {
            for (int fila = 0; fila < 8; fila++) {
                char letra = activity.casillero[columna][fila];
                // Filler letters fall in A-Z, plus Ñ.
                assertTrue(String.valueOf(letra), letra >= 'A' && letra <= 'Z' || letra == 'Ñ');
            }
        }
        // A localized extra letter other than Ñ or Ç leaves A-Z alone as filler.
        activity.letraLatina = '-';
        for (int vez = 0; vez < 5; vez++) {
            for (char[] columna : activity.casillero) {
                Arrays.fill(columna, '\0');
            }
            activity.completaLetras();
            for (int columna = 0; columna < 6; columna++) {
                for (int fila = 0; fila < 8; fila++) {
                    char letra = activity.casillero[columna][fila];
                    assertTrue(String.valueOf(letra), letra >= 'A' && letra <= 'Z');
                }
            }
        }
        assertEquals("Encuentra estas palabras:\n" + palabra, header(activity));
        assertTrue(toast(), toast().startsWith("Nivel 1.\nTienes 3 minutos para encontrar la palabra."));
        assertTrue(activity.musicaFondo.isPlaying());
        // The action bar is hidden and the screen kept on while playing.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void resumesAnInterruptedLevelWithItsMissingWordsTimeAndLists() throws InterruptedException {
        startAtLevel(2);
        ActivityController<SopaLetras> controller = launchController();
        SopaLetras first = controller.get();
        // Level two hides two words; one is found before leaving, the other must come back alone.
        String found = first.palabrasEscondidas[0], missing = first.palabrasEscondidas[1];
        find(first, found);
        // Lets the time check queue a run on the UI thread before the screen is left.
        Thread.sleep(2100);
        // A pause and resume keeps the seconds already spent.
        controller.pause().resume();
        controller.pause().stop().destroy();
        int seconds = preferences.getInt("tiemporestante", 0);
        // More than two seconds have passed from three minutes, so the saved remaining time lies
        // between 120 and 180 seconds.
        assertTrue(String.valueOf(seconds), seconds > 120 && seconds < 180);

        ActivityController<SopaLetras> resumed = launchController();
        SopaLetras second = resumed.get();

        assertEquals(2, second.nivel);
        assertEquals(1, second.totalPalabrasNivel);
        assertEquals(missing, second.palabrasEscondidas[0]);
        assertEquals("Encuentra estas palabras:\n" + missing, header(second));
        // The toast splits the saved seconds into minutes and seconds; 177 saved gives "2 minutos
        // y 57 segundos".
        assertTrue(toast(), toast().contains("Tienes 2 minutos y " + (seconds - 120) + " segundos"));
        // The word lists and their counters are restored unchanged, so relaunching draws no new
        // list state.
        assertArrayEquals(first.listaPalabras, second.listaPalabras);
        assertArrayEquals(first.listaPalabrasVarios, second.listaPalabrasVarios);
        assertEquals(first.cuentaPalabra, second.cuentaPalabra);
        assertEquals(first.cuentaPalabraVarios, second.cuentaPalabraVarios);

        // Leaving right after the last word still passes the level.
        find(second, missing);
        resumed.pause().stop().destroy();
        // The level is checked after one more full launch and exit.
        launchController().pause().stop().destroy();
        assertEquals(3, preferences.getInt("nivelsopa", 0));
    }

    @Test
    public void findingAWordRemovesItFromTheHeaderAndSavesTheRest() throws InterruptedException {
        startAtLevel(3);
        ActivityController<SopaLetras> controller = launchController();
        SopaLetras activity = controller.get();
        String[] palabras = activity.palabrasEscondidas.clone();

        // The middle of three words is found, to show the rest stay in order.
        find(activity, palabras[1]);

        // The header joins the remaining words with ", ".
        assertEquals("Encuentra estas palabras:\n" + palabras[0] + ", " + palabras[2], header(activity));
        assertEquals(2, preferences.getInt("palabrasrestantessopa", 0));
        // Saved words are renumbered from zero, so the third word moves to palabrasopa1.
        assertEquals(palabras[0], preferences.getString("palabrasopa0", null));
        assertEquals(palabras[2], preferences.getString("palabrasopa1", null));
        // The reward runs in stages: sound, praise toast, then the count of words left.
        waitFor(() -> activity.credito.isPlaying(), 1000);
        waitFor(() -> toast().equals("¡Muy bien!\nEncontraste la palabra " + palabras[1]), 2000);
        waitFor(() -> toast().equals("Faltan 2 palabras"), 5000);

        // Leaving during the next reward sequence gives touch back on return.
        find(activity, palabras[0]);
        controller.pause().resume();
        // Touch is blocked during a reward sequence; a pause and resume must clear
        // FLAG_NOT_TOUCHABLE.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void mistakesShowTheirOwnMessageAndKeepTheTries() throws InterruptedException {
        startAtLevel(2);
        SopaLetras activity = launch();

        // A diagonal pick, a single cell picked twice, a right-to-left pick and a bottom-to-top
        // pick each have their own toast.
        select(activity, 0, 0, 1, 1);
        assertEquals("¡Te has desviado!", toast());
        select(activity, 2, 3, 2, 3);
        assertEquals("Elige el principio y el fin de la palabra", toast());
        select(activity, 1, 0, 0, 0);
        assertEquals("Solo de izquierda a derecha", toast());
        select(activity, 0, 1, 0, 0);
        assertEquals("Solo de arriba hacia abajo", toast());
        String palabra = activity.palabrasEscondidas[0];
        find(activity, palabra);
        // The same word found twice gives a toast and no penalty.
        find(activity, palabra);
        waitFor(() -> toast().equals("Esa palabra ya la encontraste"), 4000);

        // None of these costs a try, and the tries are not written to preferences.
        assertEquals(5, activity.posibilidades);
        assertFalse(preferences.contains("posibilidadessopa"));
        assertEquals(1, activity.palabrasRestantes);
    }

    @Test
    public void aMissCostsATrySavedAtOnce() throws InterruptedException {
        SopaLetras activity = launch();

        // Two letters are never a hidden word.
        select(activity, 0, 0, 0, 1);

        // Five tries become four, and the new count is written at once.
        assertEquals(4, activity.posibilidades);
        assertEquals(4, preferences.getInt("posibilidadessopa", 0));
        waitFor(() -> toast().equals("Te quedan 4 intentos"), 2000);
    }

    @Test
    public void theFifthMissEndsTheGame() {
        startAtLevel(2);
        SopaLetras activity = launch();

        for (int miss = 0; miss < 5; miss++) {
            // Five misses from five tries end the game.
            select(activity, 0, 0, 0, 1);
        }

        // The record keeps level 2 while the saved game resets to level one with five tries and
        // one word.
        assertEquals(2, preferences.getInt("recordnivelsopa", 0));
        assertEquals(1, preferences.getInt("nivelsopa", 0));
        assertEquals(5, preferences.getInt("posibilidadessopa", 0));
        assertEquals(1, preferences.getInt("palabrasrestantessopa", 0));
        assertFalse(preferences.getBoolean("listapalabrassopa", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed without its button, and that button finishes the
        // activity.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Has llegado al nivel 2\nTu máximo logro: nivel 2", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findingTheLastWordPassesToTheNextLevel() throws InterruptedException {
        SopaLetras activity = launch();

        find(activity, activity.palabrasEscondidas[0]);

        // Passing a level runs toasts in order, with waits long enough for each timer stage.
        waitFor(() -> toast().equals("¡Encontraste todas las palabras!"), 8000);
        assertTrue(activity.podercorazon.isPlaying());
        waitFor(() -> toast().equals("Pasas al nivel 2"), 5000);
        assertEquals(2, preferences.getInt("nivelsopa", 0));
        assertEquals(5, preferences.getInt("posibilidadessopa", 0));
        // Level 2 is saved with five tries, two words and fresh list flags before the coin reward.
        assertEquals(2, preferences.getInt("palabrasrestantessopa", 0));
        assertTrue(preferences.getBoolean("nuevonivelsopa", false));
        assertFalse(preferences.getBoolean("listapalabrassopa", true));
        assertFalse(preferences.getBoolean("listapalabrasvariossopa", true));
        waitFor(() -> toast().equals("Ganas 5 monedas"), 7000);
        assertEquals(5, preferences.getInt("monedas", 0));
        // The activity finishes and starts a new SopaLetras for the next level.
        waitFor(activity::isFinishing, 5000);
        Intent siguiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(SopaLetras.class.getName(), siguiente.getComponent().getClassName());
    }

    @Test
    public void gridSizeAndPlacementFollowTheLevel() {
        // {level, rows, columns}
        int[][] niveles = {{3, 8, 6}, {4, 10, 8}, {5, 10, 8}, {6, 10, 8}, {7, 12, 10}, {8, 12, 10}, {9, 14, 12}};
        int reversed = 0;
        for (int[] nivel : niveles) {
            // Clearing preferences each pass makes every launch start fresh at that level.
            preferences.edit().clear().putInt("nivelsopa", nivel[0]).commit();
            SopaLetras activity = launch();
            assertEquals(nivel[1], activity.filas);
            assertEquals(nivel[2], activity.columnas);
            for (int i = 0; i < activity.totalPalabrasNivel; i++) {
                String palabra = activity.palabrasEscondidas[i];
                assertNotNull(palabra + " inside the grid", locate(activity, palabra, true));
                if (locate(activity, palabra, false) == null) {
                    // A word readable only left or up may appear only from level 6 on.
                    assertTrue(palabra + " reversed on level " + nivel[0], nivel[0] >= 6);
                    reversed++;
                }
            }
        }
        // At least one reversed word must appear over all these launches.
        assertTrue(reversed > 0);
    }
}
