/*
 * Groups stateless helpers that are called through an instance: an MD5 hex digest, an e-mail
 * syntax check, ways to read a Timestamp as Spanish-style text or as calendar fields, the screen
 * width, and logging of a package's signing-key hash. The date helpers read fields through a
 * Calendar in the device's default time zone, so one Timestamp can give a different day or month
 * on devices set to other zones.
 */
package com.welnevio.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Utilidades varias: fechas, md5, validación de e-mail y datos del dispositivo.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11, so these arrays need no
     * offset.
     */
    private static final String[] MESES = {"enero", "febrero", "marzo", "abril", "mayo", "junio",
            "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre"};

    private static final String[] MESES_ABREVIADOS = {"ENE", "FEB", "MAR", "ABR", "MAY", "JUN",
            "JUL", "AGO", "SEP", "OCT", "NOV", "DIC"};

    /**
     * Devuelve el md5 del texto en hexadecimal, en minúsculas.
     */
    public String md5(String texto)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(texto.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff maps the signed byte to 0..255, so -1 becomes 255 and prints as "ff".
                // %02x always keeps two digits, so the 16 bytes always give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error al calcular md5: " + e.toString());
            return "";
        }
    }

    /**
     * Comprueba la sintaxis de un e-mail.
     */
    public boolean emailSintaxOk(String email)
    {
        // Uses the platform's built-in pattern; a null email throws instead of returning false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fecha como "dd/MM/yyyy", e.g. "01/05/2024".
     */
    public String getDateFromTimestamp(Timestamp timestamp)
    {
        // A new formatter is made on every call, so no SimpleDateFormat is shared between threads,
        // since that class is not thread-safe.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
        return formato.format(timestamp);
    }

    /**
     * Igual que getDateFromTimestamp.
     */
    public String getFechaFromTimestamp(Timestamp timestamp)
    {
        return getDateFromTimestamp(timestamp);
    }

    public int getDayFromTimestamp(Timestamp timestamp)
    {
        return getCalendar(timestamp).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Mes de 1 (enero) a 12 (diciembre).
     */
    public int getMonthFromTimestamp(Timestamp timestamp)
    {
        // Calendar.MONTH is 0-based, so May gives 4 + 1 = 5.
        return getCalendar(timestamp).get(Calendar.MONTH) + 1;
    }

    public int getYearFromTimestamp(Timestamp timestamp)
    {
        return getCalendar(timestamp).get(Calendar.YEAR);
    }

    /**
     * Nombre del mes en castellano, e.g. "enero".
     */
    public String getNombreMes(Timestamp timestamp)
    {
        // A timestamp in March has MONTH 2, which gives "marzo".
        return MESES[getCalendar(timestamp).get(Calendar.MONTH)];
    }

    /**
     * Abreviatura del mes en castellano, e.g. "ENE".
     */
    public String getNombreMesAbreviado(Timestamp timestamp)
    {
        return MESES_ABREVIADOS[getCalendar(timestamp).get(Calendar.MONTH)];
    }

    /**
     * Hora como "HH:mm", e.g. "18:30".
     */
    public String getHoraFromTimestamp(Timestamp timestamp)
    {
        // HH is the hour from 0 to 23, so midnight prints as "00:00".
        SimpleDateFormat formato = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
        return formato.format(timestamp);
    }

    public Timestamp getCurrentTimestamp()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Ancho de la pantalla en píxeles.
     */
    public int getDeviceWidth(Context context)
    {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // widthPixels follows the current configuration, so the value changes when the device
        // rotates.
        return displaymetrics.widthPixels;
    }

    /**
     * Muestra en el log el key hash de Facebook (SHA de la firma, en base64) del paquete.
     */
    public void showFacebookKeyhashOnLog(Context context, String packageName)
    {
        try {
            // GET_SIGNATURES lists the package's signing certificates; each one is hashed and
            // logged on its own line.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" means SHA-1 in the standard providers. Each hash is 20 bytes, which
                // Base64.DEFAULT encodes as 28 characters followed by a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package name, is only logged.
            Log.e(TAG, "Error al obtener el key hash: " + e.toString());
        }
    }

    private Calendar getCalendar(Timestamp timestamp)
    {
        // Uses the device's default time zone and locale, so the fields depend on its settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        return calendar;
    }
}
