/*
 * Shows a dialog where the user types a caption and picks its color, size and vertical position,
 * then hands those choices to the editor when OK is tapped. The constructor looks up the views and
 * routes every button to the single onClick, which updates the fields colorIndex, textColor,
 * textSizeNumber and verticalAlign. changeColor keeps the color index and the derived RGB value in
 * step, and previews the color on the input field. On OK the stored values go to
 * EditorHelper.changeText, and the picture is redrawn through ImageUpdater only when that call
 * reports success.
 */
package nocrop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.bribetix.nocropforwhatsapp.R;

public class InsertTextPopup extends Dialog implements android.view.View.OnClickListener{
    private EditorHelper editor;
    private ImageUpdater updater;
    private EditText input;
    private EditText textSize;
    private Button center;
    private Button top;
    private Button bottom;
    /**
     * Caption size, changed in steps of 2; starting from the default 16 the size buttons keep it
     * between 6 and 40.
     */
    private int textSizeNumber;
    /**
     * Row of Modified.BG_COLORS last chosen, passed to the editor alongside the resolved
     * textColor.
     */
    private int colorIndex;

    private int textColor;
    /**
     * Vertical position held as a Paint.Align: LEFT for top, CENTER for middle, RIGHT for bottom.
     * The editor receives this value as is.
     */
    private  Paint.Align verticalAlign = Paint.Align.RIGHT;

	
	public InsertTextPopup(Context context, EditorHelper editor, ImageUpdater updater) {
        super(context);
        this.editor = editor;
        this.updater = updater;
        // The layout must be set before any findViewById call, or those lookups return null.
        this.setContentView(R.layout.write_label);

        this.input = (EditText)findViewById(R.id.inputText);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Bold.otf");
        this.input.setTypeface(tf);
           this.textSize = (EditText)findViewById(R.id.textSize);
           this.findViewById(R.id.okInsertText).setOnClickListener(this);
           this.findViewById(R.id.decreaseSize).setOnClickListener(this);
           this.findViewById(R.id.increaseSize).setOnClickListener(this);

        this.top = (Button)findViewById(R.id.topPosition);
        this.center = (Button)findViewById(R.id.middlePosition);
        this.bottom = (Button)findViewById(R.id.bottomPosition);
        this.top.setOnClickListener(this);
        this.center.setOnClickListener(this);
        this.bottom.setOnClickListener(this);

           this.findViewById(R.id.bg_black).setOnClickListener(this);
           this.findViewById(R.id.bg_white).setOnClickListener(this);
           this.findViewById(R.id.bg_pink).setOnClickListener(this);
           this.findViewById(R.id.bg_green).setOnClickListener(this);
           this.findViewById(R.id.bg_blue).setOnClickListener(this);
           this.findViewById(R.id.bg_scarlet).setOnClickListener(this);
           this.findViewById(R.id.bg_orange).setOnClickListener(this);
           // Runs last because it touches input and the three position buttons, which must already
           // be looked up.
           this.resetToDefaults();
       }
	
	public void resetToDefaults(){
		this.input.setText("");
		this.changeColor(1);//white
		this.textSizeNumber = 16;
		// As a tap on bottom does: the position goes back to bottom and only that button is bold.
        this.onClick(this.bottom);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bg_black:
			this.changeColor(0);
			break;
		case R.id.bg_white:
			this.changeColor(1);
			break;
		case R.id.bg_pink:
            this.changeColor(2);
            break;
		case R.id.bg_green:
            this.changeColor(3);
            break;
		case R.id.bg_blue:
            this.changeColor(4);
            break;
		case R.id.bg_scarlet:
            this.changeColor(5);
            break;
		case R.id.bg_orange:
            this.changeColor(6);
            break;
            //position buttons
         case R.id.topPosition:
             verticalAlign = Paint.Align.LEFT;
             // Only the chosen position button is bold; the other two are reset to normal so
             // exactly one stays highlighted.
             top.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
             center.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
     		 bottom.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
             break;
         case R.id.middlePosition:
             verticalAlign = Paint.Align.CENTER;
                 top.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                  center.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                  bottom.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
              break;
         case R.id.bottomPosition:
             verticalAlign = Paint.Align.RIGHT;
             top.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
             center.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
     		 bottom.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
             break;
		case R.id.decreaseSize:
            // Example from the default 16: five taps reach 6, after which the guard blocks further
            // decreases; even values stay even.
            if(this.textSizeNumber > 6){
                this.textSizeNumber -= 2;//size changes in steps of 2
            }
            this.textSize.setText(this.textSizeNumber + "");
			break;
		case R.id.increaseSize:
            // From 38 a tap gives 40; at 40 the size stays put, but the field is still rewritten.
            if(this.textSizeNumber < 40){
                this.textSizeNumber += 2;
            }
            this.textSize.setText(this.textSizeNumber + "");
			break;
		case R.id.okInsertText:
			// Sends the current text, size, position and both forms of the color; the return value
			// decides whether the picture is refreshed.
			boolean success = this.editor.changeText(this.input.getText().toString(),
														this.textSizeNumber,
														this.verticalAlign,
														this.textColor,
														this.colorIndex);
			if(success){
			    this.updater.updatePicture();
			}
			// The dialog closes whether or not the editor accepted the change.
			this.dismiss();
			break;
		}	
	}
	
	private void changeColor(int index){
		this.colorIndex = index;
		// Columns 1 to 3 of the chosen row are read as red, green and blue; column 0 is not used
		// here.
		this.textColor = Color.rgb(Modified.BG_COLORS[index][1],
									Modified.BG_COLORS[index][2],
									Modified.BG_COLORS[index][3]);
		this.input.setTextColor(this.textColor);
	}
}
