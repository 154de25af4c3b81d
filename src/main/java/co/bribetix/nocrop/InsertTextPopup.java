/*
 * Builds a dialog for typing a text label. The constructor inflates the write_label layout, loads
 * a bold font from the app assets into the input field, and makes this dialog the click listener
 * for the confirm, size, position and colour buttons. resetToDefaults clears the text and restores
 * colour index 1, size 16 and a bold bottom-position button. changeColor keeps both the chosen
 * index and the resulting colour in fields, so they persist between showings of the dialog.
 */
package co.bribetix.nocrop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.bribetix.nocropforwhatsapp.R;
import nocrop.EditorHelper;
import nocrop.ImageUpdater;

public class InsertTextPopup extends Dialog implements View.OnClickListener {

	private EditText input,textSize;
	private Paint.Align verticalAlign = Paint.Align.RIGHT;
	private int textColor,colorIndex,textSizeNumber;
	private Button top,center,bottom;
	private ImageUpdater updater;
	private EditorHelper editor;
	
	
	
	public InsertTextPopup(Context context, EditorHelper editor, ImageUpdater updater) {
		super(context);
		this.editor=editor;
		this.updater=updater;
		setContentView(R.layout.write_label);
		
		input = (EditText) findViewById(R.id.inputText);
	    // The font file must exist under assets/fonts, because createFromAsset fails when it
	    // cannot read the asset.
	    input.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Bold.otf"));
		textSize = (EditText) findViewById(R.id.textSize);
		findViewById(R.id.okInsertText).setOnClickListener(this);
		findViewById(R.id.decreaseSize).setOnClickListener(this);
		findViewById(R.id.increaseSize).setOnClickListener(this);
		
		top = (Button) findViewById(R.id.topPosition);
		center = (Button) findViewById(R.id.middlePosition);
		bottom = (Button) findViewById(R.id.bottomPosition);
		top.setOnClickListener(this);
		center.setOnClickListener(this);
		bottom.setOnClickListener(this);
		
		findViewById(R.id.bg_black).setOnClickListener(this);
		findViewById(R.id.bg_white).setOnClickListener(this);
		findViewById(R.id.bg_pink).setOnClickListener(this);
		findViewById(R.id.bg_green).setOnClickListener(this);
		findViewById(R.id.bg_blue).setOnClickListener(this);
		findViewById(R.id.bg_scarlet).setOnClickListener(this);
		findViewById(R.id.bg_orange).setOnClickListener(this);
		
	}


	public void resetToDefaults(){
		this.input.setText("");
		// Going through changeColor keeps colorIndex, textColor and the input's text colour in
		// step.
		changeColor(1);
		this.textSizeNumber=16;	
		this.bottom.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}
	
	
	private void changeColor(int index){
		colorIndex=index;
		// Entries 1 to 3 of the chosen BG_COLORS row become the red, green and blue components.
		// Each row therefore needs at least four entries, and an index outside the table throws
		// ArrayIndexOutOfBoundsException.
		textColor=Color.rgb(Modified.BG_COLORS[index][1], Modified.BG_COLORS[index][2], Modified.BG_COLORS[index][3]);
		input.setTextColor(textColor);
	}
	
	
	@Override
	public void onClick(View v) {
	}

}
