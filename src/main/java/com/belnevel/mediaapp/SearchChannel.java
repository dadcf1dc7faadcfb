/*
 * Holds the text of one channel row: title, description, program title and button label, each with
 * a setter. The adapter shows the title, description and button label.
 */
package com.belnevel.mediaapp;

import java.io.Serializable;

public class SearchChannel implements Serializable {

    private String mTitle;
    private String mDesc;
    private String mProgramTitle;
    private String mChannelButton;

    /**
     * Leaves every field null until the setters are called.
     */
    public SearchChannel() {
        super();
    }

    /**
     * Leaves the program title and button label null.
     */
    public SearchChannel(String title, String desc) {
        mTitle = title;
        mDesc = desc;
    }

    public SearchChannel(String title, String desc, String programTitle, String channelButton) {
        mTitle = title;
        mDesc = desc;
        mProgramTitle = programTitle;
        mChannelButton = channelButton;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getProgramTitle() {
        return mProgramTitle;
    }

    public void setProgramTitle(String programTitle) {
        mProgramTitle = programTitle;
    }

    public String getChannelButton() {
        return mChannelButton;
    }

    public void setChannelButton(String channelButton) {
        this.mChannelButton = channelButton;
    }

}
