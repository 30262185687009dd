/*
 * Keeps an EditText and the current text item of the parent's CollageView in step. The field
 * starts with the item's text, and each later edit is written back and the view redrawn. The item
 * is looked up afresh on every change, so edits go to whichever text item is current at that
 * moment. Edits are dropped while the current item is not a text.
 */
package dallavan.com.eraserapp.textsettings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import dallavan.com.eraserapp.modle.CollageView;
import dallavan.com.eraserapp.modle.TextItem;

import go.android.eraserbaygron.R;

/**
 * The input tab: what is typed becomes the text of the current text item.
 */
public class TextInputFragment extends BaseOptionFragment implements TextWatcher {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_input, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText input = view.findViewById(R.id.edit_text_input);
        TextItem item = currentText();
        // The field is filled before the watcher is added, so seeding it does not write the same
        // text back to the item.
        if (item != null) {
            input.setText(item.getText());
        }
        input.addTextChangedListener(this);
    }

    private TextItem currentText() {
        // The parent is cast to TextEditFragment, which finds the CollageView by id in the
        // activity.
        CollageView collageView = ((TextEditFragment) getParentFragment()).getCollageView();
        return collageView.getCurrentItem() instanceof TextItem ? (TextItem) collageView.getCurrentItem() : null;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Looked up again rather than kept from onViewCreated, so a selection change in between is
        // respected.
        TextItem item = currentText();
        if (item != null) {
            // setText rebuilds the item's bitmap; the CollageView must then be invalidated for the
            // new bitmap to appear.
            item.setText(editable.toString());
            ((TextEditFragment) getParentFragment()).getCollageView().invalidate();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
