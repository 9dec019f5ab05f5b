/*
 * Has plain public fields and no logic. Every field is boxed and may be null, except
 * privacyOperatorIndex.
 */
package com.example.ww_ali_auth.model;

import java.util.List;

/** How the sign-in page should look, as the Dart side sends it. A null field means "not given". */
public class AuthUIModel {
    public Boolean logoIsHidden;
    public String logoImage;
    public Double logoWidth;
    public Double logoFrameOffsetY;

    public Boolean sloganIsHidden;
    /**
     * Colours are kept as strings, in whatever form the Dart side sends them.
     */
    public String sloganTextColor;
    public Double sloganFrameOffsetY;
    public Integer sloganTextSize;

    public Integer numberFontSize;
    public String numberColor;
    public Double numberFrameOffsetY;

    public Double loginBtnFrameOffsetY;
    public Double loginBtnWidth;
    public Double loginBtnHeight;
    public String loginBtnNormalImage;

    public Boolean changeBtnIsHidden;
    public Double changeBtnFrameOffsetY;

    public Double privacyFrameOffsetY;
    public Boolean checkBoxIsHidden;
    public String privacyOneName;
    public String privacyOneUrl;
    public String privacyTwoName;
    public String privacyTwoUrl;
    public String privacyConnectTexts;
    /**
     * An int cannot say "not given": 0 is both a valid index and the value when nothing is set.
     */
    public int privacyOperatorIndex;

    public String backgroundColor;
    public String backgroundImage;

    public List<CustomViewBlock> customViewBlockList;
}
