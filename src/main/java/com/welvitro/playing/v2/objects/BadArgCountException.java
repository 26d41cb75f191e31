package com.welvitro.playing.v2.objects;

/**
 * exception which indicates that count of arguments is not equal to needed number
 */
class BadArgCountException extends Throwable
{
    
}
