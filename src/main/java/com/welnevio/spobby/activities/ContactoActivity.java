/*
 * Contact form that hands a message to the device's email app instead of sending it itself.
 * onCreate prefills name and email from UserSingleton, styles the labels, and adds focus listeners
 * that scroll the form to bring the subject and comment fields into view and warn when the subject
 * is left empty. The send button calls enviarEmail, which copies the four inputs into fields,
 * builds a plain-text body and opens an ACTION_SEND chooser addressed to the fixed contact address
 * with ASUNTO as subject.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnevio.common.UserSingleton;
import com.welnevio.spobby.R;

public class ContactoActivity extends DrawerActivity {

    private EditText comentario_input;
    private EditText mail_input;
    private EditText tema_input;
    private EditText nombre_input;
    private String nombre;
    private String email;
    private String tema;
    private String comentario;
    /**
     * Used as the subject of every email sent from this form.
     */
    private final String ASUNTO = "Spobby-Contacto";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacto_layout);
        super.mostrarAtrasMenu();
        //inicio layout
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Bold.ttf");
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Light.ttf");
        ///TextViews
        TextView titulo_contacto = (TextView)findViewById(R.id.contacto_titulo);
        TextView contacto_texto = (TextView)findViewById(R.id.contacto_texto);
        TextView contacto_texto_pie = (TextView)findViewById(R.id.contacto_texto_pie);
        TextView contacto_mail = (TextView)findViewById(R.id.contacto_mail);
        TextView label_nombre = (TextView)findViewById(R.id.label_nombre);
        TextView label_email = (TextView)findViewById(R.id.label_mail);
        TextView label_tema = (TextView)findViewById(R.id.label_tema);

        ///inputs
        this.nombre_input = (EditText)findViewById(R.id.nombre_input);
        this.mail_input = (EditText)findViewById(R.id.mail_input);
        this.tema_input = (EditText)findViewById(R.id.tema_input);
        this.comentario_input = (EditText)findViewById(R.id.comentario_input);

        final ScrollView scroll = (ScrollView)findViewById(R.id.scrollView1);
        tema_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Fixed scroll offsets; the comment field scrolls further down (350) than the
                    // subject (150).
                    scroll.scrollTo(5, 150);
                } else {
                    String tema = String.valueOf(tema_input.getText());
                    // The warning only appears when focus leaves an empty subject; enviarEmail
                    // does not check it, so the email can still be sent without one.
                    if (tema.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Tema requerido", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });

        comentario_input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                comentario_input.setHint("");
                return false;
            }
        });

        comentario_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scroll.scrollTo(5, 350);
                } else {
                    // The hint is restored on every focus loss; the field only displays it while
                    // it is empty.
                    comentario_input.setHint("Escribe tu comentario");
                }
            }
        });
        //auto complete datos de usuario
        UserSingleton userSingleton = UserSingleton.getInstance(this);
        // The fields are prefilled but editable; the email uses whatever they hold when send is
        // pressed.
        nombre_input.setText(userSingleton.getName());
        mail_input.setText(userSingleton.getEmail());
        titulo_contacto.setTypeface(raleway_extra_bold);
        contacto_texto.setTypeface(raleway_light);
        contacto_texto_pie.setTypeface(raleway_light);
        contacto_mail.setTypeface(raleway_extra_bold);
        label_nombre.setTypeface(raleway_extra_bold);
        label_email.setTypeface(raleway_extra_bold);
        label_tema.setTypeface(raleway_extra_bold);

        /////////////////////////////Boton enviar
        Button boton_enviar = (Button) findViewById(R.id.boton_enviar);
        boton_enviar.setTypeface(raleway_bold);
        View.OnClickListener sendEmail = new View.OnClickListener() {
            public void onClick(View v) {
                //enviar mail
                enviarEmail();
            }
        };
        boton_enviar.setOnClickListener(sendEmail);
    }
    public void enviarEmail() {
        this.nombre = String.valueOf(this.nombre_input.getText());
        this.email = String.valueOf(this.mail_input.getText());
        this.tema = String.valueOf(this.tema_input.getText());
        this.comentario = String.valueOf(this.comentario_input.getText());
        //crea el cuerpo del texto
        String cuerpo =  "DE     : "+this.nombre+
                "\nEMAIL  : "+this.email+
                "\nTEMA   : "+this.tema+
                "\nCOMENTARIO   : "+this.comentario;

        ///crea el intent con el tipo de mensaje
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        i.setType("message/rfc822");

        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contacto@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, ASUNTO);
        i.putExtra(Intent.EXTRA_TEXT   , cuerpo);
        try {
            // createChooser lets the user pick the mail app; ActivityNotFoundException means no
            // app accepted the intent, and a toast reports it instead of the activity crashing.
            startActivity(Intent.createChooser(i, "Enviando mail..."));
        }catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(ContactoActivity.this, "No tiene un cliente de email instalado.", Toast.LENGTH_SHORT).show();
        }
    }
}
