/*
 * Runs a word-search level: it reads progress from the default SharedPreferences, sizes a letter
 * grid by level, picks words from shuffled lists cached in app files, hides them in straight lines
 * and fills the other cells with random letters. The player taps a first and a last cell; the
 * letters between are read from the grid and compared with the hidden words and with those already
 * found. Sounds, toasts, level passing and game over run as chains of one-shot Timer tasks posted
 * to the UI thread. Progress, chances, time left and the unfound words are written back to
 * preferences, so a reopened screen resumes the level.
 */
package com.jalbetra.multipalabrasgratis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State shared between sessions lives under preference keys: nivelsopa is the level,
 * palabrasrestantessopa the words still to find, palabrasopa0, palabrasopa1 and so on those words,
 * nuevonivelsopa whether the next onCreate draws new words and a new time limit, posibilidadessopa
 * the wrong picks left and tiemporestante the seconds left. Each way a level ends (level pass,
 * timeout or game over) rewrites these keys before the screen finishes.
 */
public class SopaLetras extends AppCompatActivity {
    
    /**
     * One horizontal row layout per grid row; sized filas+1, though only indices below filas are
     * built.
     */
    LinearLayout[] nuevaLinea;
    LinearLayout.LayoutParams parametrosCasillas, parametrosTodaPantalla;
    /**
     * Cell views indexed [column][row], the same order as casillero.
     */
    TextView[][] casilleroView;
    
    Random rnd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    LinearLayout pantallaSopa, fila1;
    LinearLayout.LayoutParams parametrosSuperior;
    LinearLayout.LayoutParams parametrosFilas;
    TextView parteSuperior;
    TextView apretada;
    Typeface dejavuMono;
    /**
     * palabraJuega holds the letters of the last selection; auxSB is a scratch builder reused for
     * messages and as the swap buffer in mezclaPalabras.
     */
    StringBuilder palabraJuega, auxSB;
    MediaPlayer musicaFondo, bombo, apagandomaquinas, credito, tapper, podercorazon, emptysound, musicbox1, despertador, cincoMonedas;
    /**
     * Grid letters indexed [column][row]; '\0' marks a cell no hidden word uses, until
     * completaLetras fills it. One spare index is allocated in each dimension.
     */
    char[][] casillero;
    /**
     * letraLatina is '-' when the language has no extra letter, otherwise Ñ or Ç from the string
     * resource; letraAzar is reused as a scratch cell value.
     */
    char letraAzar, letraLatina;
    Toast toast;
    TextView letrasMensaje;
    
    /**
     * Seconds allowed, counted from tiempoInicial; the seconds left are tiempo minus the whole
     * seconds since tiempoInicial.
     */
    int tiempo;
    long tiempoInicial;
    /**
     * Both arrays have 10 slots, above the 8-word cap. A found word is set to "" in
     * palabrasEscondidas and appended to palabrasYaDescubiertas.
     */
    String[] palabrasEscondidas, palabrasYaDescubiertas;
    /**
     * Array resource ids by level; index 0 is a placeholder so categorias[nivel] is the list for
     * levels 1 to 13, the last being the mixed list.
     */
    int[] categorias;
    /**
     * Small counters kept as bytes; posibilidades counts the wrong picks left and totalLetras is
     * the size of the random letter range.
     */
    byte minutos, segundos, totalLetras, totalPalabrasNivel, palabrasDescubiertas, columnas, filas, posibilidades;
    int nivel, recordNivel, totalPalabras, totalPalabrasVarios;
    /**
     * Working fields shared by the placing, selection and feedback methods. espera is the running
     * delay in milliseconds of a feedback chain, and cuentaPalabra and cuentaPalabraVarios are
     * read cursors into the two shuffled lists.
     */
    int cantidadLetras, columnaInicial, filaInicial, columnaFinal, filaFinal, posX, posY,
        direccion, pX, pY, palabrasRestantes, espera, cuentaPalabraVarios, auxi, auxF, cuentaPalabra;
    /**
     * Step added to the column and row index for each letter while placing a word; one of them is
     * 1 or -1 and the other 0.
     */
    int sumaX=0, sumaY=0;
    String palabra="PALABRA", aux;
    String[] listaPalabras=new String[1];
    String[] listaPalabrasVarios=new String[1];
    
    /**
     * releaseMedias asks onDestroy to release the players; each path in this class that closes the
     * screen sets it.
     */
    boolean horizontal, vertical, palabraEncajada, acierta, repite, releaseMedias;
    /**
     * Cap on words per level; levels above 8 still hide 8.
     */
    final int MAX_PALABRAS=8;
    
    
    /**
     * One guard flag per timer step; a flag set to true makes the matching queued runnable do
     * nothing. t13 instead guards the loop in controlTiempo and starts true.
     */
    boolean t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13=true, t14, t15, t16, t17, t18, t19;
    /**
     * Each feedback step has its own Timer field so releaseTimers can cancel every pending step.
     */
    Timer timer1, timer2, timer3, timer4, timer5, timer6, timer7, timer8, timer9, timer10, timer11, timer12, timer13, timer14, timer15, timer16, timer17, timer18, timer19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sopa_letras);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=sharedPreferences.edit();
        rnd=new Random();
    
        nivel= sharedPreferences.getInt("nivelsopa", 1);
        // With no saved record the default is the field's own value, 0.
        recordNivel= sharedPreferences.getInt("recordnivelsopa", recordNivel);
        // Wrong picks left in this level; a new game or a new level stores 5.
        posibilidades= (byte) sharedPreferences.getInt("posibilidadessopa", 5);
        dejavuMono =Typeface.createFromAsset(getAssets(), "dejavusansmono.ttf");
        
        // Footsteps loop while a selection is open; focusLetra uses whether it is playing to tell
        // a first tap from a second.
        tapper=MediaPlayer.create(this, R.raw.pasos);
        tapper.setLooping(true);
    
        bombo =MediaPlayer.create(this, R.raw.bombo);
        podercorazon=MediaPlayer.create(this, R.raw.podercorazon);
        emptysound=MediaPlayer.create(this, R.raw.emptysound);
        musicbox1=MediaPlayer.create(this, R.raw.musicbox1);
        apagandomaquinas=MediaPlayer.create(this, R.raw.apagandomaquinas);
        credito=MediaPlayer.create(this, R.raw.credito);
        despertador=MediaPlayer.create(this, R.raw.despertador);
        cincoMonedas=MediaPlayer.create(this, R.raw.coin5);
        
        // suenaMusicaFondo assigns musicaFondo from MediaPlayer.create on every path, so the
        // second call below runs only if that create returned null.
        suenaMusicaFondo();
    
        if (musicaFondo == null) {
            suenaMusicaFondo();
        }
        musicaFondo.start();
    
        
        // Grid size by level: up to 3 gives 8 rows by 6 columns, 4 to 6 gives 10 by 8, 7 and 8
        // give 12 by 10, above 8 gives 14 by 12. Rows always outnumber columns, so any word that
        // fits across also fits down.
        if (nivel<=3){
            filas=8;
            columnas=6;
        }
        if (nivel > 3 && nivel <=6){
            filas=10;
            columnas=8;
        }
        if (nivel > 6 && nivel <=8){
            filas=12;
            columnas=10;
        }
        if (nivel > 8){
            filas=14;
            columnas=12;
        }
    
        // A saved count wins, which on a resumed level is the number of words still unfound;
        // otherwise it is the level capped at 8, for example level 3 hides 3 words and level 11
        // hides 8.
        totalPalabrasNivel=(byte)sharedPreferences.getInt("palabrasrestantessopa", nivel>MAX_PALABRAS?MAX_PALABRAS:nivel);//maximo 8 palabras
        palabrasDescubiertas=0;
        
        //************************** parametros for view en jerarquía **************************
        parteSuperior = new TextView(getApplicationContext());
        
        // Cells share a row equally: width 0 with weight 1 in a row whose weight sum is columnas.
        parametrosCasillas =new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    
        // The header weight is a fifth of the rows, truncated: 8 rows give 1, and 10 to 14 rows
        // give 2.
        parametrosSuperior =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, (int) (filas*.2));
        parametrosFilas =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        
        parametrosTodaPantalla =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //ancho y alto
    
        pantallaSopa=new LinearLayout(getApplicationContext());
        pantallaSopa.setLayoutParams(parametrosTodaPantalla);
        pantallaSopa.setOrientation(LinearLayout.VERTICAL);
        pantallaSopa.setBackgroundColor(Color.CYAN); 
        pantallaSopa.setBackground( getResources().getDrawable(R.drawable.botonessala) );
        
        // With 10 rows the sum is 12, so the header takes 2/12 of the height and each row 1/12.
        pantallaSopa.setWeightSum(filas+(int) (filas*.2) ); //pesos (de cada linea de letras=1) + peso del encabezado (filas+ un porcentaje del encabezado)
        
        aux=getString(R.string.letra_latina);
        // '-' means no extra letter; it is replaced only when the resource is Ñ or Ç.
        letraLatina='-'; 
    
        if (aux.equalsIgnoreCase("Ñ") || aux.equalsIgnoreCase("Ç")){
            letraLatina=aux.charAt(0);
        }
        
        palabrasEscondidas=new String[10];
        palabrasYaDescubiertas=new String[10];
        
        // Grid and views are one larger than the playing area in each dimension; loops use only
        // indices below columnas and filas.
        casillero=new char[columnas+1][filas+1];
        nuevaLinea=new LinearLayout[filas+1];
        casilleroView=new TextView[columnas+1][filas+1];
        
        fila1=findViewById(R.id.fila1); 
    
        categorias=new int[] {0,
                R.array.palabras_novato, R.array.palabras_principiante,
                R.array.palabras_aficionado, R.array.palabras_intermedio, R.array.palabras_semiprofesional,
                R.array.palabras_profesional, R.array.palabras_candidatoamaestro, R.array.palabras_maestro,
                R.array.palabras_maestrointernacional, R.array.palabras_granmaestro, R.array.palabras_supergranmaestro,
                R.array.palabras_candidatoacampeondelmundo,  R.array.palabras_varios};
        
        auxSB=new StringBuilder();
        palabraJuega=new StringBuilder("");
        
        // With no cached list flagged, the lists are built and shuffled from resources; otherwise
        // they are read back from app files, and the cursors continue from where the last pick
        // left off.
        if (!sharedPreferences.getBoolean("listapalabrassopa", false)){
            haceListaPalabras();
        } else {
            listaPalabras = leeListas(0);
            listaPalabrasVarios = leeListas(1);
            cuentaPalabra = sharedPreferences.getInt("cuentapalabrasopa", 0);
            cuentaPalabraVarios = sharedPreferences.getInt("cuentapalabravariossopa", 0);
            
        }
    
        // Order matters: palabrasDelNivel and objetivoJuego both read nuevonivelsopa and
        // objetivoJuego clears it, so the words must be chosen first. Words are placed before
        // completaLetras fills the gaps, and the header is added to pantallaSopa before
        // muestraLetras adds the rows below it.
        palabrasDelNivel(nivel);
        meterPalabras(nivel);
        
        encabezado();
        
        completaLetras();
        muestraLetras();
        
        objetivoJuego();
        controlTiempo();
        
        
    }
    /**
     * Always leaves musicaFondo set. It first creates a silent track; if music is on, it swaps in
     * one of three looping tracks chosen by nivel % 3 at 15% volume (level 4 gives case 1, level 6
     * gives case 0). With music off, the silent track is kept and is not set to loop.
     */
    public void suenaMusicaFondo(){
        musicaFondo=MediaPlayer.create(this,R.raw.sinmusica);
        if (sharedPreferences.getBoolean("musicasopa", true)){
            if (musicaFondo!=null){ musicaFondo.release(); }
            switch (nivel%3){
                case 1:
                    musicaFondo=MediaPlayer.create(this,R.raw.standbyme);
                    break;
                case 2:
                    musicaFondo=MediaPlayer.create(this,R.raw.fivecentimeters);
                    break;
                case 0:
                    musicaFondo=MediaPlayer.create(this,R.raw.walkingintheair);
                    break;
            }
            musicaFondo.setLooping(true); //se repite siempre
            musicaFondo.setVolume(.15f, .15f);
        }
    }
    /**
     * Schedules a check every 2000 ms that runs on the UI thread. Its loop runs only while t13 is
     * false, and it calls fueraDeTiempo once tiempo minus the whole seconds since tiempoInicial
     * reaches 0 or less; with tiempo 180 and 181 seconds gone, 180 − 181 = −1 triggers it.
     */
    public void controlTiempo(){ //control de tiempo
        timer13=new Timer();
        timer13.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        while (!t13){
                            if ( tiempo - ((int) ((System.currentTimeMillis() - tiempoInicial) / 1000)) <= 0) {
                                fueraDeTiempo();
                            }
                        }
                    }
                });
            }
        }, 0, 2000);
    } 
    
    /**
     * Ends the game on timeout. It stops the sounds and the time check, writes a fresh game at
     * level 1 with 5 chances and 1 word, and forces the word lists to be rebuilt, then plays a
     * three-step chain before finishing. Unlike findeljuego, it leaves recordnivelsopa and
     * sopaalrevesx as they are.
     */
    public void fueraDeTiempo(){
        if (musicaFondo!=null){ musicaFondo.stop();}
        if (tapper!=null){ tapper.stop();}
        timer13.cancel();
        t13=true;
        
    
        editor.putBoolean("nuevonivelsopa", true); //nuevo nivel
        editor.putInt("posibilidadessopa", 5); //cinco posibilidades más
        editor.putInt("palabrasrestantessopa", 1); //1 palabra
        editor.putBoolean("listapalabrassopa", false);
        nivel=1;
        editor.putInt("nivelsopa", nivel);
        // commit writes synchronously, so the reset is stored even if the chain below never runs.
        editor.commit();
        
        // Each step below is a Timer with delay espera and a 1 ms period. The timer thread may
        // post its runnable several times before the first post cancels the timer on the UI
        // thread, so the flag lets only the first post act. The flag is cleared just after
        // scheduling, before the runnable can run on the same UI thread; releaseTimers sets it to
        // skip a queued step. The steps fall at 0 ms, 2500 ms and 8500 ms.
        espera=0;
        //****************************************************************************************************EL TIEMPO SE ACABÓ
        timer14=new Timer();
        timer14.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer14.cancel();
                        while (!t14){
                            t14=true;
                            if (despertador==null){
                                despertador=MediaPlayer.create(getBaseContext(),R.raw.despertador);
                            }
                            despertador.start();
                        }
                    }
                });
            }
        }, espera, 1); espera+=2500;
        t14=false;
        timer15=new Timer();
        timer15.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer15.cancel();
                        while (!t15){
                            t15=true;
                            if (musicbox1==null){musicbox1=MediaPlayer.create(getBaseContext(),R.raw.musicbox1);}
                            musicbox1.start();
                            
                            tostada(getString(R.string.se_acabo_el_tiempo) );
                        }
                    }
                });
            }
        }, espera, 1); espera+=6000;
        t15=false;
        timer16=new Timer();
        timer16.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer16.cancel();
                        while (!t16){
                            t16=true;
                            if (musicbox1!=null){musicbox1.stop(); }
                            // Set before finish so onDestroy releases the players.
                            releaseMedias=true;
                            finish();
                        }
                    }
                });
            }
        }, espera, 1); espera+=1000;
        t16=false;
        
        
    }
    /**
     * Sets the time limit and shows the level goal. A new level gets 180 seconds up to level 3,
     * 300 for levels 4 to 6 and 600 above; a resumed level takes the saved seconds left, or 180 if
     * none are stored. It then marks the level as started, so a later onCreate resumes rather than
     * restarts, and starts the clock by setting tiempoInicial last.
     */
    public  void objetivoJuego() {
    
        if (sharedPreferences.getBoolean("nuevonivelsopa", true)) {
            if (nivel <= 3) {
                tiempo = 60 * 3; //3 minutos para comenzar
            }
            if (nivel > 3 && nivel <= 6) {
                tiempo = 60 * 5; //5 minutos para comenzar
            }
            if (nivel > 6) {
                tiempo = 60 * 10; //10 minutos 
            }
        } else { //continúa el nivel con el tiempo restante
            tiempo= sharedPreferences.getInt("tiemporestante", 60*3); //3
        }
    
        editor.putBoolean("nuevonivelsopa", false); //sigue el nivel anterior, si no se acaba el tiempo
        editor.commit();
        
        palabrasRestantes=totalPalabrasNivel; //faltan por descubrir esa cantidad
        
        auxSB.setLength(0);
        
        auxSB.append( getString(R.string.nivel, nivel)+".\n");
        // The reversed-words notice shows at levels 5 and 6, and above 6 only while sopaalrevesx
        // is below 2. Each showing adds 1 to it, including showings on a resumed level.
        if (nivel == 5 || nivel == 6 || (nivel > 6 && sharedPreferences.getInt("sopaalrevesx", 0)<2)) {
            auxSB.append(getString(R.string.ahora_al_reves));
            editor.putInt("sopaalrevesx", sharedPreferences.getInt("sopaalrevesx", 0)+1);
            editor.commit();
        }
        
        // Splits into minutes and seconds, for example 130 gives 2 and 10; a remainder of 1 is
        // shown as 2.
        minutos=(byte) (tiempo/60);
        segundos=(byte) (tiempo-minutos*60);
        if (segundos==1){segundos=2;}
        
        // Under a minute only seconds are shown; otherwise one of four messages covers one or
        // several minutes, with or without seconds.
        if (minutos<=0) {
            auxSB.append(getString(R.string.tienes_x_segundos, segundos));
    
        } else {
            
            if (minutos == 1 && segundos != 0) {
                auxSB.append( getString(R.string.tienes_x_minutos1, segundos) );
            } else if (minutos > 1 && segundos != 0) {
                auxSB.append( getString( R.string.tienes_x_minutos, minutos, segundos) );
            } else if (minutos == 1 && segundos == 0) {
                auxSB.append( getString(R.string.tienes_un_minuto) );
            } else if (minutos > 1 && segundos == 0) {
                auxSB.append( getString(R.string.tienes_varios_minutos, minutos) );
            }
            
        }
        
        // Plural or singular goal text, by the number of words still to find.
        if (palabrasRestantes>1){
            auxSB.append(" "+getString(R.string.para_encontrar_las_palabras, palabrasRestantes));
        } else {
            auxSB.append(" "+getString(R.string.para_encontrar_la_palabra));
        }
        
        tostada(auxSB.toString());
        tiempoInicial=System.currentTimeMillis();
    }
    
    /**
     * Fills the header text and adds it as the first child of pantallaSopa, so the rows added
     * later by muestraLetras sit below it.
     */
    public void encabezado(){
        
        textoEncabezado();
        
        parteSuperior.setLayoutParams(parametrosSuperior);
        parteSuperior.setGravity(Gravity.CENTER_HORIZONTAL);
        parteSuperior.setBackgroundColor(Color.argb(160,70,16,16)); //semi transparente
        parteSuperior.setBackground(getResources().getDrawable(R.drawable.botonmenu) );
        parteSuperior.setTextColor(Color.WHITE);

        pantallaSopa.addView(parteSuperior);
    }
    /**
     * Rebuilds the header from palabrasEscondidas; found words are "" and are left out, which is
     * why it is called again after each find.
     */
    public void textoEncabezado(){
        
        parteSuperior.setText(getString(R.string.encuentra_estas_palabras)+":\n");
        for (int contadoRF =0; contadoRF < totalPalabrasNivel; contadoRF++) {
            if (!palabrasEscondidas[contadoRF].equals("")) {
                parteSuperior.append(palabrasEscondidas[contadoRF]);
                if (contadoRF < totalPalabrasNivel - 1) {
                    parteSuperior.append(", ");
                }
            }
        }
    }
    /**
     * For a new level it draws totalPalabrasNivel words and queues each under palabrasopa0,
     * palabrasopa1 and so on. These puts are written by the next commit on the same editor, at the
     * latest the one in objetivoJuego. For a resumed level it reads back that many words, which
     * acertoPalabra keeps packed at the lowest indices, using "LETRA" for a missing key.
     */
    public void palabrasDelNivel(int nivel) {
        
        if (sharedPreferences.getBoolean("nuevonivelsopa", true)) {
            
            for (int conta = 0; conta < totalPalabrasNivel; conta++) {
                
                do {
                    palabrasEscondidas[conta] = elijePalabra();
                    
                } while ( palabrasEscondidas[conta].length() >= columnas && palabrasEscondidas[conta].length() >= filas  );
                //si la palabra seleccionada es mayor al ancho de la matriz, no entra
                editor.putString("palabrasopa"+String.valueOf(conta), palabrasEscondidas[conta]);
                
            }
        } else {
            
            for (int recupera = 0; recupera < sharedPreferences.getInt("palabrasrestantessopa", totalPalabrasNivel); recupera++) {
                palabrasEscondidas[recupera] = sharedPreferences.getString("palabrasopa"+String.valueOf(recupera), "LETRA");
            }
            
        }
    }// fin de palabras del nivel
    
    /**
     * Places each hidden word in a straight line, retrying random spots until it fits. Earlier
     * words can leave no room for a long one, so after 1000 failed spots the grid is emptied and
     * placing starts again from the first word. The loop variable hides the list cursor field
     * cuentaPalabra, which is not changed here.
     */
    public void meterPalabras(int nivel) {
        for (int cuentaPalabra=0; cuentaPalabra < totalPalabrasNivel; cuentaPalabra++) {
            int intentos=0;
            do {
                // Counts tries for this word only. The reset below restarts from the first word,
                // since the for update turns -1 into 0.
                if (++intentos > 1000) {
                    casillero=new char[columnas+1][filas+1];
                    cuentaPalabra=-1;
                    break;
                }
                palabraEncajada = true;
                posX = 0;
                posY = 0;
                sumaX = sumaY = 0;
                cantidadLetras = palabrasEscondidas[cuentaPalabra].length();
                
                // A word may lie across only if it fits the columns, and down only if it fits the
                // rows; when both fit, one is picked at random.
                horizontal= cantidadLetras <= columnas;
                vertical= cantidadLetras<=filas;
                
                if (horizontal && vertical){
                    auxi= rnd.nextInt(2); //0 o 1
                    if (auxi==0){
                        horizontal=false;
                    } else {
                        vertical=false;
                    }
                }
                
                //variedad de direcciones de escritura desde el nivel 6
                
                direccion = 1;   //hacia la derecha y hacia abajo
                // Reversed writing only from level 6.
                if (nivel > 5) {
                    if ( rnd.nextInt(2) == 1) {
                        direccion = -1; //hacia la izquierda y hacia arriba
                    }
                }
                
                if (horizontal) {
                    sumaX = direccion;
                } else {
                    sumaY = direccion;
                }
                
                // auxi is how many start positions beyond the first fit along the chosen axis; for
                // example, 8 columns and 5 letters give 3, so posX is 0 to 3.
                if (horizontal) {
                    auxi = columnas - cantidadLetras;
                } else {
                    auxi = filas - cantidadLetras;
                }
                
                if (horizontal) {
                    
                    if (auxi > 0) {
                        posX = rnd.nextInt(auxi+1);
                    }
                    // Reversed words are mirrored to start near the far edge and run back: with 8
                    // columns and 5 letters, posX 1 becomes 6, and the letters take columns 6 down
                    // to 2.
                    if (direccion==-1){ posX= columnas-posX-1;}
                    posY = rnd.nextInt(filas);
                    
                } else {
                    
                    posX = rnd.nextInt(columnas);
                    if (auxi > 0) {
                        posY = rnd.nextInt(auxi+1);
                    }
                    if (direccion==-1){ posY= filas-posY-1;}
                    
                }
                
                pX = posX;
                pY = posY;
                
                //recorrido para averiguar si la palabra choca con una existente...
                for (int cuentaChequeo = 0; cuentaChequeo < cantidadLetras; cuentaChequeo++) {
                    letraAzar = casillero[pX][pY];
                    
                    if ((letraAzar > '\0') && (letraAzar != palabrasEscondidas[cuentaPalabra].charAt(cuentaChequeo))) {
                        
                        palabraEncajada = false;
                        
                        break; //sale prematuramente del for
                        
                    }
                    pX += sumaX;
                    pY += sumaY;
                }
                if (palabraEncajada) {
                    // Writes from the saved start, since pX and pY were moved on by the check.
                    for (int recorre = 0; recorre < cantidadLetras; recorre++) {
                        
                        casillero[posX][posY] = palabrasEscondidas[cuentaPalabra].charAt(recorre);
                        
                        posX += sumaX;
                        posY += sumaY;
                    }
                    // Leaves the retry loop for this word.
                    break;
                }
            } while (true);
        }
    }
    
    
    /**
     * Builds one weighted horizontal row per grid row and one clickable TextView per cell, then
     * makes pantallaSopa the content view, replacing the layout set in onCreate.
     */
    public void muestraLetras(){
        for (int fila = 0; fila < filas; fila++) {
            nuevaLinea[fila]=new LinearLayout(getApplicationContext());
            nuevaLinea[fila].setOrientation(LinearLayout.HORIZONTAL);
            nuevaLinea[fila].setWeightSum(columnas);
            nuevaLinea[fila].setLayoutParams(parametrosFilas);
            pantallaSopa.addView(nuevaLinea[fila]);
            //genera y llena en tiempo real las filas: linearlayout horizontal
            for (int columna = 0; columna< columnas; columna++) { //genera los TextView en la fila actual
                casilleroView[columna][fila]=new TextView(getApplicationContext());
                letraAzar = casillero[columna][fila];
                
                if (letraAzar > '\0') { //si es una letra, porque los espacios se dejaron cero
                    casilleroView[columna][fila].setText(String.valueOf(letraAzar));
                } else { //para colocar, donde hay espacios vacíos, una letra llamativa y fácil de ubicar
                    casilleroView[columna][fila].setText("-");
                }
                
                casilleroView[columna][fila].setHint(".");
                casilleroView[columna][fila].setAllCaps(true); // Todas las letras en mayúsculas
                casilleroView[columna][fila].setGravity(Gravity.CENTER);
                casilleroView[columna][fila].setLayoutParams(parametrosCasillas);
                casilleroView[columna][fila].playSoundEffect(SoundEffectConstants.CLICK);

                casilleroView[columna][fila].setTypeface(dejavuMono);
                
                casilleroView[columna][fila].setTextSize( getResources().getInteger(R.integer.letrasopa) );
                // The id packs the position as columna * 100 + fila, so column 3 row 7 gives 307;
                // focusLetra splits it back, which works while there are fewer than 100 rows.
                casilleroView[columna][fila].setId(columna * 100 + fila);
    
                casilleroView[columna][fila].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        focusLetra(view);
                    }
                });
                casilleroView[columna][fila].setBackground(getDrawable(R.drawable.boton_sospechoso));
                
                nuevaLinea[fila].addView(casilleroView[columna][fila]);
            }
        }
    
        setContentView(pantallaSopa);
    }
    /**
     * Takes two taps per selection, and whether the footstep loop is playing tells them apart. The
     * first tap records the start cell and starts the loop; the second records the end cell,
     * pauses the loop and checks the selection. onPause also pauses the loop, so a half-made
     * selection starts over after a pause.
     */
    public void focusLetra(View v){
    
        apretada=(TextView) v;
        auxF=apretada.getId();
    
        if (!tapper.isPlaying() ){ //primera letra elegida
    
            // Decodes the id from muestraLetras: 307 / 100 = 3 and 307 − 300 = 7.
            columnaInicial = (auxF/100);
            filaInicial = auxF - (columnaInicial*100);
            if (tapper==null){
                tapper=MediaPlayer.create(this,R.raw.pasos);
                tapper.setLooping(true);
            }
            tapper.start();
            
        } else {
        
            columnaFinal = (auxF/100);
            filaFinal = auxF - (columnaFinal*100);
    
            if (tapper!=null){ tapper.pause(); }
            
            palabraSeleccionada();
        }
        
    }
    /**
     * Checks a selection. A diagonal pick, where both column and row differ, plays a sound and is
     * rejected; below level 5, picks that run upwards or leftwards are refused; a single cell
     * prompts for a start and an end. Otherwise the letters from start to end, both included, are
     * read in the order picked, so a word hidden backwards matches when selected from its first
     * letter.
     */
    public void palabraSeleccionada(){
    
        if ( (columnaInicial != columnaFinal) && (filaInicial != filaFinal) ){
            
            if (bombo==null){bombo =MediaPlayer.create(this, R.raw.bombo);}
            bombo.start();
    
            tostada(getString(R.string.te_has_desviado));
            
        } else{
            if (columnaInicial==columnaFinal && filaInicial>filaFinal && nivel<5){ //no direccion -1 en vertical
                tostada( getString(R.string.solo_arriba_abajo));
                
            } else {
                
                if (filaInicial==filaFinal && columnaInicial>columnaFinal && nivel<5) { //no direccion -1 en horizontal
                    tostada(getString(R.string.solo_izquierda_derecha) );
                } else {
                    
                    if (columnaInicial == columnaFinal && filaInicial == filaFinal) {
                        tostada(getString(R.string.elije_principio_y_fin));
    
                    } else {
                        //averigua la palabra
                        palabraJuega.setLength(0);
    
                        // Reads in pick order: start row 4 and end row 1 in column 2 read rows 4,
                        // 3, 2, 1.
                        if (columnaInicial == columnaFinal) {
                            if (filaInicial < filaFinal) {
                                for (int cuentaRecorreFF = filaInicial; cuentaRecorreFF <= filaFinal; cuentaRecorreFF++) {
                                    palabraJuega.append(casillero[columnaInicial][cuentaRecorreFF]);
                                }
                            } else {
                                for (int cuentaRecorreFF = filaInicial; cuentaRecorreFF >= filaFinal; cuentaRecorreFF--) {
                                    palabraJuega.append(casillero[columnaInicial][cuentaRecorreFF]);
                                }
                            }
                            
                        }
                    
                        if (filaInicial == filaFinal) {
                            if (columnaInicial < columnaFinal) {
                                for (int cuentaRecorreCF = columnaInicial; cuentaRecorreCF <= columnaFinal; cuentaRecorreCF++) {
                                    palabraJuega.append(casillero[cuentaRecorreCF][filaInicial]);
                                }
                            } else {
                                for (int cuentaRecorreCF = columnaInicial; cuentaRecorreCF >= columnaFinal; cuentaRecorreCF--) {
                                    palabraJuega.append(casillero[cuentaRecorreCF][filaInicial]);
                                }
                            }
                        }
                    
                        // Found words are checked first, so a repeat gets its own message and
                        // costs no chance.
                        repite = false;
                        for (int cuentaRepeticiones = 0; cuentaRepeticiones < palabrasDescubiertas; cuentaRepeticiones++) {
                            if (palabrasYaDescubiertas[cuentaRepeticiones].equals(palabraJuega.toString() ) ){
                                repite = true;
                                break;
                            }
                        }
                        if (repite) {
                            palabraRepetida();
                        } else {
                        
                            acierta = false;
                            // Every hidden entry equal to the selection is blanked; if the same
                            // word is hidden twice, one pick blanks both while acertoPalabra
                            // counts one.
                            for (int cuentaRecorrePalabras = 0; cuentaRecorrePalabras < totalPalabrasNivel; cuentaRecorrePalabras++) {
                                //comparar
                                if (palabrasEscondidas[cuentaRecorrePalabras].equals(palabraJuega.toString() ) ){
                                    acierta = true;
                                    palabrasEscondidas[cuentaRecorrePalabras] = ""; //vacía, para que no la pueda tener de nuevo
                                }
                            }
                            if (acierta) {
                                acertoPalabra();
                            } else {
                                erroPalabra();
                            }
                        }
                    }
                }
            }
        }
    }// fin de selector de palabra simple
   
    /**
     * Plays a sound at 0 ms and shows the already-found message at 3000 ms, using the one-shot
     * timer steps described in fueraDeTiempo.
     */
    public void palabraRepetida(){
        espera=0;
    
        timer9=new Timer();
        timer9.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer9.cancel();
                        while (!t9){
                            t9=true;
                            if (apagandomaquinas==null){ apagandomaquinas=MediaPlayer.create(getBaseContext(), R.raw.apagandomaquinas);}
                            apagandomaquinas.start();
                            
                        }
                    }
                });
            }
        }, espera, 1); espera+=3000;
        t9=false;
    
    
        timer10=new Timer();
        timer10.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer10.cancel();
                        while (!t10){
                            t10=true;
                            tostada(getString(R.string.palabra_ya_descubierta));
                            
                        }
                    }
                });
            }
        }, espera, 1); espera+=1000;
        t10=false;
        
    }
    /**
     * Scores a found word. It blocks touch for the feedback, lowers the count of words left,
     * rewrites the unfound words and records the find. The chain plays a sound at 0 ms and praises
     * at 1000 ms. At 5000 ms it either reports the words left and gives touch back, or, when none
     * remain, stops the music; then it says all were found at 6500 ms and calls pasaNivel at 10500
     * ms, with touch blocked until the restart.
     */
    public void acertoPalabra(){
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        //bloquea el touch screen...
        
        palabrasRestantes--;
        // Together with the packed words below, this lets a resumed level reload exactly the words
        // left; a stored 0 makes onResume pass the level.
        editor.putInt("palabrasrestantessopa", palabrasRestantes);
    
        auxi=0;
        // Packs the unfound words: with A, "", C it stores A at palabrasopa0 and C at
        // palabrasopa1. Later keys keep old values but are not read, since only the stored count
        // is loaded.
        for (int recuperaPalabrasNoEncontradas = 0; recuperaPalabrasNoEncontradas < totalPalabrasNivel; recuperaPalabrasNoEncontradas++) {
            if (!palabrasEscondidas[recuperaPalabrasNoEncontradas].equals("")) {
                editor.putString("palabrasopa" + String.valueOf(auxi), palabrasEscondidas[recuperaPalabrasNoEncontradas]);
                auxi++;
            }
        }
        editor.commit();
        
        palabrasYaDescubiertas[palabrasDescubiertas] = palabraJuega.toString();
        palabrasDescubiertas++;
        
        textoEncabezado();
        
        espera=0;
        
        timer12=new Timer();
        timer12.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer12.cancel();
                        while (!t12){
                            t12=true;
                            if (credito==null){ credito=MediaPlayer.create(getBaseContext(),R.raw.credito);}
                            credito.start();
                        }
                    }
                });
            }
        }, espera, 1); espera+=1000;
        t12=false;
        
        timer1=new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer1.cancel();
                       
                        while (!t1){
                            t1=true;
                            auxSB.setLength(0);
                            auxSB.append(getString(R.string.muy_bien)+"\n");
                            auxSB.append(getString(R.string.encontraste_la_palabra_sopa, palabraJuega));
                            tostada(auxSB.toString());
                        }
                    }
                });
            }
        }, espera, 1); espera+=4000;
        t1=false;
        
        if (palabrasRestantes>1){
            timer2=new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer2.cancel();
                            
                            while (!t2){
                                t2=true;
                                
                                tostada(getString(R.string.faltan_x_palabras, palabrasRestantes));
    
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                
                            }
                        }
                    });
                }
            }, espera, 1); espera+=4000;
            t2=false;
            
        }
        
        if (palabrasRestantes==1){
            timer2=new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer2.cancel();
                            
                            while (!t2){
                                t2=true;
                               
                                tostada(getString(R.string.falta_1_palabra));
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }
                    });
                }
            }, espera, 1); espera+=4000;
            t2=false;
            
        }
        
        if (palabrasRestantes == 0) {
            timer3=new Timer();
            timer3.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer3.cancel();
                            
                            while (!t3){
                                t3=true;
                                if (musicaFondo != null) {
                                    musicaFondo.stop();
                                }
                                if (podercorazon==null){podercorazon=MediaPlayer.create(getBaseContext(), R.raw.podercorazon);}
                                podercorazon.start();
    
                            }
                        }
                    });
                }
            }, espera, 1); espera+=1500;
            t3=false;
    
            timer4=new Timer();
            timer4.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer4.cancel();
                            
                            while (!t4){
                                t4=true;
                                tostada(getString(R.string.encontraste_todas));
                            }
                        }
                    });
                }
            }, espera, 1); espera+=4000;
            t4=false;
            
            timer5=new Timer();
            timer5.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer5.cancel();
                            
                            while (!t5){
                                t5=true;
                                pasaNivel();
                            }
                        }
                    });
                }
            }, espera, 1); espera+=1000;
            t5=false;
            
        }
    }
    
    
    /**
     * Costs one chance and stores it at once. A sound plays at 0 ms; with chances left, the count
     * is shown at 1000 ms, and at zero findeljuego runs straight away without waiting for the
     * chain.
     */
    public void erroPalabra() {
        posibilidades--;
        editor.putInt("posibilidadessopa", posibilidades);
        editor.commit();
        espera=0;
    
        timer7=new Timer();
        timer7.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer7.cancel();
                        
                        while (!t7){
                            t7=true;
                            if (emptysound==null){ emptysound=MediaPlayer.create(getBaseContext(), R.raw.emptysound);}
                            emptysound.start();
                            
                        }
                    }
                });
            }
        }, espera, 1); espera+=1000;
        t7=false;
        
        if (posibilidades > 0) {
            timer8=new Timer();
            timer8.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer8.cancel();
             
                            while (!t8){
                                t8=true;
                               
                                // The plural string takes the count twice: once to pick the form
                                // and once as the number shown.
                                tostada(getResources().getQuantityString(R.plurals.te_quedan_intentos, posibilidades, posibilidades));
                                
                            }
                        }
                    });
                }
            }, espera, 1); espera+=3000;
            t8=false;
    
        } else {
            
            findeljuego();
            
        }
    }
    /**
     * Ends the game after the last chance. It updates the best level, writes a fresh game at level
     * 1 and clears the reversed-words count, then shows a dialog that can only be closed with its
     * button, which finishes the screen.
     */
    public void findeljuego(){
        if (musicaFondo != null) {
            musicaFondo.stop();
        }
        if (nivel > recordNivel) {
            recordNivel = nivel; //guarda record de nivel
            editor.putInt("recordnivelsopa", recordNivel);
        }
        
        editor.putBoolean("nuevonivelsopa", true); //nuevo nivel
        editor.putInt("posibilidadessopa", 5); //cinco posibilidades
        editor.putInt("palabrasrestantessopa", 1); //1 palabra
        editor.putInt("nivelsopa", 1);
        editor.putBoolean("listapalabrassopa", false);
        editor.putInt("sopaalrevesx", 0);
        editor.commit();
        
        if (musicbox1==null){musicbox1=MediaPlayer.create(this, R.raw.musicbox1);}
        musicbox1.start();
    
    
        auxSB.setLength(0);
        // Built before nivel is reset, so the message shows the level reached.
        auxSB.append(getString(R.string.has_llegado_nivel, nivel) +"\n");
        auxSB.append(getString(R.string.tu_maximo_logro, recordNivel));
        
    
        nivel = 1; //lo vuelve a 1 porque está en la pantalla de juego terminado
        
        
        new AlertDialog.Builder(this,R.style.dialogoMisterio)
                .setTitle(getString(R.string.juego_finalizado))
                .setMessage(auxSB.toString())
                .setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (musicbox1!=null) { musicbox1.stop();}
                        releaseMedias=true;
                        finish(); //termina el activity
                    }
                })
                .setCancelable(false)
                .show();
    
        
        
    }
    
    /**
     * Moves to the next level. It stores the new level with 5 chances, a word count of min(nivel,
     * 8) and flags that force new lists and a new time limit; for example, going from level 8 to 9
     * stores 8 words. The chain shows the level at 0 ms, plays coins at 4000 ms, adds 5 coins at
     * 6000 ms and restarts this screen at 10000 ms, so onCreate builds the new grid from those
     * preferences.
     */
    public void pasaNivel() {
        
        nivel++;
        editor.putInt("nivelsopa", nivel);
        editor.putInt("posibilidadessopa", 5); //cinco posibilidades más
        editor.putBoolean("nuevonivelsopa", true); //nuevo nivel
        editor.putInt("palabrasrestantessopa", nivel>MAX_PALABRAS?MAX_PALABRAS:nivel); //nivel
        editor.putBoolean("listapalabrassopa", false);//obliga a crear lista para que no repita palabras
        editor.putBoolean("listapalabrasvariossopa", false);//obliga a crear lista para que no repita palabras
        editor.commit();
        espera=0;
        
        timer6=new Timer();
        timer6.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer6.cancel();
                        
                        while (!t6){
                            t6=true;
                            tostada(getString(R.string.pasas_nivel, nivel));
                        }
                    }
                });
            }
        }, espera, 1); espera+=4000;
        t6=false;
    
    
        timer18=new Timer();
        timer18.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer18.cancel();
                        
                        while (!t18){
                            t18=true;
                            if (cincoMonedas==null){ cincoMonedas=MediaPlayer.create(getBaseContext(), R.raw.coin5);}
                            cincoMonedas.start();
                            
                        }
                    }
                });
            }
        }, espera, 1); espera+=2000;
        
        timer17=new Timer();
        timer17.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer17.cancel();
                        
                        while (!t17){
                            t17=true;
                            tostada(getString(R.string.ganas_x_monedas, 5) );
                            // Reads and writes the coin total in the same step, adding 5 to the
                            // stored value.
                            editor.putInt("monedas", sharedPreferences.getInt("monedas", 0)+5); //cinco monedas
                            editor.commit();
                        }
                    }
                });
            }
        }, espera, 1); espera+=4000;
        
        timer11=new Timer();
        timer11.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer11.cancel();
                        
                        while (!t11){
                            t11=true;
    
                            // Starts this screen again and finishes this instance, so the next
                            // onCreate reads the values stored above; touch is cleared first
                            // because acertoPalabra blocked it.
                            Intent siguiente = new Intent(SopaLetras.this, SopaLetras.class);
                            siguiente.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            releaseMedias=true; //libera medias
                            startActivity(siguiente);
                            finish(); //termina el activity
                        }
                    }
                });
            }
        }, espera, 1); 

    }
    
    /**
     * Fills only cells still at '\0' with random letters. With a Latin letter, the range is 27
     * codes from 'A' (65); the last of these, '[', is swapped for that letter, giving A–Z plus Ñ
     * or Ç. Without one, 26 codes give A–Z.
     */
    public void completaLetras(){
        if (letraLatina!='-'){
            totalLetras=27; //esta mas
        } else {
            totalLetras=26; //no tiene la letra
        }
        
        for (int fila = 0; fila < filas; fila++) {
            for (int columna = 0; columna<columnas; columna++) {
                letraAzar=(char) (rnd.nextInt(totalLetras)+65);
                if (letraAzar=='['){ letraAzar=letraLatina; }
                if ( casillero[columna][fila]<='\0' ){ casillero[columna][fila]=letraAzar; }
                //solo los ceros se completan con letras
            }
        }
    }
    
    /**
     * Shuffles both lists in place with three passes, each swapping every position with a random
     * one, using auxSB as the temporary. Only the first totalPalabras or totalPalabrasVarios
     * entries are mixed, and a count of 0 leaves a list untouched.
     */
    private void mezclaPalabras(){
        
        for(int contado=0; contado <3; contado++) {
            for (int cuentaAleatorios = 0; cuentaAleatorios < totalPalabras; cuentaAleatorios++) {
                auxi = rnd.nextInt(totalPalabras);
                auxSB.setLength(0);
                auxSB.append(listaPalabras[cuentaAleatorios]);
                listaPalabras[cuentaAleatorios] = listaPalabras[auxi];
                listaPalabras[auxi] = auxSB.toString();
            }
        }
        
        for(int contado=0; contado <3; contado++){
            for (int cuentaAleatorios=0; cuentaAleatorios < totalPalabrasVarios; cuentaAleatorios++){
                auxi=rnd.nextInt(totalPalabrasVarios);
                auxSB.setLength(0);
                auxSB.append(listaPalabrasVarios[cuentaAleatorios]);
                listaPalabrasVarios[cuentaAleatorios]=listaPalabrasVarios[auxi];
                listaPalabrasVarios[auxi]=auxSB.toString();
            }
        }
    }
    
    /**
     * Returns the next word in upper case from the shuffled lists. Up to level 3, a draw of 5 to 9
     * out of 0 to 9, about half the time, takes it from the mixed list; otherwise it comes from
     * the level list. Each cursor wraps to 0 at the end of its list. Words longer than columnas
     * are skipped, so the result fits across the grid, and the cursors are saved after each pick.
     */
    private String elijePalabra() {
        
        do {
            if (nivel <= 3 && rnd.nextInt(10) >= 5){ //hasta nivel 3, la mitad de las palabras sale de la lista de varios
                palabra=listaPalabrasVarios[cuentaPalabraVarios].toUpperCase();
                cuentaPalabraVarios++;
                if (cuentaPalabraVarios>=totalPalabrasVarios){cuentaPalabraVarios=0;}
            } else {
                palabra=listaPalabras[cuentaPalabra].toUpperCase(); // to all caps
                cuentaPalabra++; //aumenta el índice de listaPalabras
                if (cuentaPalabra >= totalPalabras){cuentaPalabra=0;} //se acabaron las palabras, se vuelve al principio
            }
        } while (palabra.length()>columnas); //para que quepa de izquierda a derecha si es horizontal, y no rompa la orilla
    
        guardarEstadoPalabras();
        
        return palabra;
    }
    
    /**
     * Builds the word lists from resources and caches them. From level 14, past the last category
     * index, all 13 lists are joined into one and shuffled, and only that list is saved. Below
     * that, the level's list and the mixed list are loaded, their cursors are reset to 0, and both
     * are shuffled and saved.
     */
    public void haceListaPalabras(){ //se ejecuta si no hay una lista en cache
        
        if (nivel >= categorias.length) { //todas las listas de palabras
            
            for (int cuentaCategorias=1; cuentaCategorias< categorias.length; cuentaCategorias++){
                // totalPalabras starts at 0 in a new instance, so this sums the list lengths;
                // lists of 50 and 40 words give 90.
                totalPalabras +=getResources().getStringArray(categorias[cuentaCategorias]).length;//largo de cada lista que sumar
            }
            listaPalabras = new String[totalPalabras];
            int listaTotal=0;
            
            for (int cuentaA=1; cuentaA < categorias.length; cuentaA++){
                for (int cuentaB=0; cuentaB < getResources().getStringArray(categorias[cuentaA]).length; cuentaB++){
                    listaPalabras[listaTotal] = getResources().getStringArray(categorias[cuentaA])[cuentaB];
                    listaTotal++;
                }
            }
            
            mezclaPalabras();
            guardaListas(listaPalabras, 0);
            
        } else { //palabras según categoria y nivel
            listaPalabras = getResources().getStringArray(categorias[nivel]);
            totalPalabras=listaPalabras.length;
            listaPalabrasVarios = getResources().getStringArray(R.array.palabras_varios);
            totalPalabrasVarios = listaPalabrasVarios.length;
            
            cuentaPalabra = 0;
            cuentaPalabraVarios = 0;
            
            mezclaPalabras();
            guardaListas(listaPalabras,0);
            guardaListas(listaPalabrasVarios,1);
        }
        guardarEstadoPalabras();
    }
    
    /**
     * Stores both cursors and marks both lists as cached, so the next onCreate reads the files
     * instead of rebuilding them.
     */
    public void guardarEstadoPalabras(){
        
        editor.putInt("cuentapalabrasopa", cuentaPalabra); //para que inicie palabras donde corresponde
        editor.putInt("cuentapalabravariossopa", cuentaPalabraVarios); //distintas listas
        editor.putBoolean("listapalabrassopa",true);
        editor.putBoolean("listapalabrasvariossopa",true);
        editor.commit();
        
    }
    
    /**
     * Serializes the array to datas0.dat for the level list or datas1.dat for the mixed list in
     * the app's files directory, then stores the matching count. On an IOException the stack trace
     * is printed and the count is not stored.
     */
    public void guardaListas(String[] listas, int orden){

        try {
            String nombre="datas"+ String.valueOf(orden)+".dat";
            File archivito = new File(getFilesDir(), nombre);
            FileOutputStream fileout = new FileOutputStream(archivito);
            ObjectOutputStream objetoS = new ObjectOutputStream(fileout);
            objetoS.writeObject(listas);
            objetoS.close();
    
            if (orden==0){
                editor.putInt("totalpalabrassopa",totalPalabras);
            } else {
                editor.putInt("totalpalabrasvariossopa", totalPalabrasVarios);
            }
            editor.commit();
            
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Reads back the array saved by guardaListas under the same orden and loads the matching count
     * into totalPalabras or totalPalabrasVarios. Returns null if the file cannot be opened or
     * read.
     */
    public String[] leeListas(int orden){ //devuelve array de string con palabras
        String[] listas;
        try {
            String nombre="datas"+ String.valueOf(orden)+".dat";
            File archivito = new File(getFilesDir(), nombre);
                    
            FileInputStream filein=new FileInputStream(archivito);
            ObjectInputStream objetoLector = new ObjectInputStream(filein);
            
            if (orden == 0){
                totalPalabras= sharedPreferences.getInt("totalpalabrassopa",0);
            } else {
                totalPalabrasVarios= sharedPreferences.getInt("totalpalabrasvariossopa",0);
            }
                    
            listas=(String[]) objetoLector.readObject();
            objetoLector.close();
    
            return listas;
            
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Shows a long, centered toast with a custom layout and 32 sp text; a new Toast is made for
     * each message.
     */
    public void tostada(String mensaje){
        toast=new Toast(this);
    
        View layout = getLayoutInflater().inflate(R.layout.toast_drawable,
                findViewById(R.id.lytLayout));
    
        letrasMensaje = layout.findViewById(R.id.toastMessage);
        letrasMensaje.setTextSize(32);
    
        toast.setView(layout);
    
        letrasMensaje.setText(mensaje);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    
    /**
     * super.onBackPressed finishes the screen; setting the flag lets onDestroy release the
     * players.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseMedias=true;  //libera las medias
    }
    /**
     * Releases every player, after which none can play again; it is called only from onDestroy.
     */
    public void releaseMediaPlayer(){
        tapper.release();
        bombo.release();
        podercorazon.release();
        emptysound.release();
        musicbox1.release();
        apagandomaquinas.release();
        credito.release();
        musicaFondo.release();
        despertador.release();
        cincoMonedas.release();
    
        
    }
    
    /**
     * Cancels all timers; releaseTimers sets the step flags so queued runnables do nothing. Then
     * it takes the elapsed seconds off tiempo and saves the rest; for example, 180 minus 50
     * elapsed stores 130.
     */
    @Override
    protected void onPause() {
        releaseTimers();
        timer13.cancel();
        t13=true;
        
        super.onPause();
        
        if (musicaFondo!=null){ musicaFondo.pause(); }
        if (tapper!=null){ tapper.pause(); }
        
        tiempo-=(int)((System.currentTimeMillis()-tiempoInicial)/1000);
        // Resetting the reference instant keeps onDestroy from taking the same seconds off again.
        tiempoInicial=System.currentTimeMillis();
        editor.putInt("tiemporestante",tiempo);
        editor.commit();
        
    }
    /**
     * Null timers were never scheduled and are skipped.
     */
    public void releaseTimers(){

        if (timer1!=null){ timer1.cancel(); t1=true;}
        if (timer2!=null){ timer2.cancel(); t2=true;}
        if (timer3!=null){ timer3.cancel(); t3=true;}
        if (timer4!=null){ timer4.cancel(); t4=true;}
        if (timer5!=null){ timer5.cancel(); t5=true;}
        if (timer6!=null){ timer6.cancel(); t6=true;}
        if (timer7!=null){ timer7.cancel(); t7=true;}
        if (timer8!=null){ timer8.cancel(); t8=true;}
        if (timer9!=null){ timer9.cancel(); t9=true;}
        if (timer10!=null){ timer10.cancel(); t10=true;}
        if (timer11!=null){ timer11.cancel(); t11=true;}
        if (timer12!=null){ timer12.cancel(); t12=true;}
        if (timer13!=null){ timer13.cancel(); t13=true;}
        if (timer14!=null){ timer14.cancel(); t14=true;}
        if (timer15!=null){ timer15.cancel(); t15=true;}
        if (timer16!=null){ timer16.cancel(); t16=true;}
        if (timer17!=null){ timer17.cancel(); t17=true;}
        if (timer18!=null){ timer18.cancel(); t18=true;}
        if (timer19!=null){ timer19.cancel(); t19=true;}
    }
    
    
    /**
     * Resumes the music, creating it if needed. It keeps the time check idle and restarts the
     * reference instant for elapsed time. A level whose last word was found before a pause passes
     * now; otherwise touch comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
    
        if ( musicaFondo == null) {
            suenaMusicaFondo();
        }
        musicaFondo.start();
        
        t13=true;
    
        tiempoInicial=System.currentTimeMillis();
        
        // A pause cancels the steps that pass the level or give touch back, so they are redone here.
        if (sharedPreferences.getInt("palabrasrestantessopa", 1)==0){
            pasaNivel();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    
    /**
     * Saves the seconds left, as onPause does. The players are released when a close path has set
     * releaseMedias, or when the system destroys the screen without finishing it.
     */
    @Override
    protected void onDestroy() {
        //destruido el sonido no se puede recuperar
        timer13.cancel();
        t13=true;
        super.onDestroy();
        if (musicaFondo!=null){ musicaFondo.stop();}
        if (tapper!=null){ tapper.pause(); }
    
        // onPause has already taken off the earlier seconds and reset tiempoInicial, so this
        // removes only the seconds since that pause.
        editor.putInt("tiemporestante",tiempo - ((int)((System.currentTimeMillis()-tiempoInicial)/1000)));
        editor.commit();
    
        if (releaseMedias || !isFinishing()) {
            releaseMediaPlayer(); //libera los mediaplayer
        }
    }
}
