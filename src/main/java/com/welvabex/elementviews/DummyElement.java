/*
 * Shows an empty TextView in the element's layout and does nothing on prepare, start or cleanup;
 * hascrashed always returns false.
 */
package com.welvabex.elementviews;

import android.widget.TextView;

public class DummyElement extends Element{


    @Override
    public void cleanUp() {

    }

    public void setup(){
        //make textview
        TextView view = new TextView(context);


        // The same TextView is stored as view and added to mflay.
        this.view = view;
        mflay.addView(view);

    }

    @Override
    public void prepare() {
        //nothing to do

    }

    @Override
    public void start() {



    }

    @Override
    public void destroyElement() {
        super.destroyElement();
    }

    @Override
    public boolean hascrashed() {
        return false;
    }
}
