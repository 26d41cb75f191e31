/*
 * Converts each entry of srcParams to the class at the same position in targetClasses and stores
 * it in castedParams, trying in turn direct assignment, the string form, a single character, a
 * boolean parsed from a string, and numbers passed to NumericValueCaster. All three arrays must
 * have the same length. The scan stops at the first entry that cannot be converted and returns its
 * index, while -1 means no entry was rejected; a numeric overflow is rethrown with the failing
 * index attached.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.playing.v2.NumericValueCaster;

import java.math.BigDecimal;

/**
 * Converts user-specified parameters to the java types
 * expected by the target member.
 * 
 * Returns the index of the first parameter that can not be converted,
 * or -1 when all parameters were converted.
 */


public class ArgumentCaster
{   
    
    public static int castParams(Class<?>[] targetClasses,
                                 Object[] srcParams, 
                                 Object[] castedParams) 
                                         throws BadArgCountException,
                                         NumericValueCaster.TypeOverflowException
    {   
        // Set only just before the check at the end of the loop body, which returns at once, so it
        // never carries over to the next index.
        boolean currParametrBad = false;
        
        if(targetClasses.length != srcParams.length || srcParams.length != castedParams.length)
            throw new BadArgCountException();
        
        for(int i = 0; i < srcParams.length; i++)
        {
            // A null source skips all conversion: the slot becomes null only when the target
            // accepts Object, otherwise it keeps whatever the caller put there, and in neither
            // case is the index reported as bad.
            if(srcParams[i] == null)
            {
                if(targetClasses[i].isAssignableFrom(Object.class))
                  castedParams[i] = null;
                continue;
            }
            
            // The class returned by findLangEquivalent is written back into targetClasses itself,
            // so the caller's array holds the replaced classes afterwards.
            Class<?> langClass = NumericValueCaster.findLangEquivalent(targetClasses[i]);
            
            if(langClass != null)
                targetClasses[i] = langClass;
            
            
            if(targetClasses[i].isAssignableFrom(srcParams[i].getClass()))
            {
                castedParams[i] = srcParams[i];
            }
            else
            if(targetClasses[i].isAssignableFrom(String.class))
            {
                castedParams[i] = srcParams[i].toString();
            }
            else
            if(targetClasses[i].isAssignableFrom(Character.class))
            {
                // Any source becomes a character only if its string form is one character long:
                // "x" gives 'x', but the Integer 42 gives "42" and is rejected.
                String stringSrc = srcParams[i].toString();
                if(stringSrc.length() == 1)
                    castedParams[i] = stringSrc.charAt(0);
                else
                    currParametrBad = true;
            }
            else
            if(Boolean.class.isAssignableFrom(targetClasses[i]))
            {
                if(String.class.isAssignableFrom(srcParams[i].getClass()))
                {
                    String strParam = (String) srcParams[i];
                    // Only a case-insensitive "true" yields true; any other text, such as "yes",
                    // yields false instead of being rejected.
                    boolean boolValue = Boolean.parseBoolean(strParam);
                    castedParams[i] = boolValue;
                }
                else
                    currParametrBad = true;
            }
            else
            if(Number.class.isAssignableFrom(targetClasses[i]))
            {
                Number srcNumber = null;
                
                if(srcParams[i] instanceof Number)
                {
                    srcNumber = (Number) srcParams[i];
                }
                else
                if(srcParams[i] instanceof String)
                {
                    try
                    {
                        // Long targets are parsed with parseLong, so "12.5" throws here and leaves
                        // srcNumber null; other numeric targets go through BigDecimal, which
                        // accepts fractions and exponents.
                        if(targetClasses[i].equals(Long.class))
                        {
                            srcNumber = Long.parseLong((String)srcParams[i]);
                        }
                        else
                            srcNumber = new BigDecimal((String)srcParams[i]);
                    }
                    catch(NumberFormatException nex)
                    {
                        
                    }
                }
                
                if(srcNumber != null)
                {
                    try
                    {
                        castedParams[i] = NumericValueCaster.cast(srcNumber, targetClasses[i]);
                        
                    }
                    catch(NumericValueCaster.TypeOverflowException TOEx)
                    {
                        // Records the position of the overflowing argument so the caller can tell
                        // which one failed.
                        TOEx.argIndex = i;
                        throw TOEx;
                    }
                }
                else
                    currParametrBad = true;
            }
            else
            {
                currParametrBad = true;
            }
            
            if(currParametrBad)
                return i;
        }
        return -1;
    }
    
}
