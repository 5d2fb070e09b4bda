/*
 * Lists the three ad formats as plain constants with no data or behavior attached.
 */
package ad.model;

public enum AdType {

    INTERSTITIAL                                                                                                    ,
    REWARDED                                                                                                        ,
    BANNER

}
