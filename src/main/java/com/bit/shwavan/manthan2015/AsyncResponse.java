package com.bit.shwavan.manthan2015;

/**
 * Callback for delivering an array of result strings back to the implementing class.
 */
public interface AsyncResponse {
    void processFinish(String[] success);    //this you will have to write in the class where you implement interface
}
