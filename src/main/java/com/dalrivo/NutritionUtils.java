/*
 * Holds one static string-to-string map that the nutrition screens write to and share.
 */
package com.dalrivo;

import java.util.HashMap;

public class NutritionUtils {
    public static HashMap<String,String> dietInfoMap=new HashMap<>();
}
