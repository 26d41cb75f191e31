package com.welvitro.TypeInfo.MemberAccess;

class interval
{
	/**
	 * start index of the interval / or less than 0 if interval hos not been found yet.
	 */
	int start;
	/**
	 * count of interval elements
	 */
	int count;
	
	interval()
	{
		start = -1;
		count = 0;
	}
	
	/**
	 * Returns end element index in interval of possible
	 */
	int end()
	{
		// Start 3 and count 3 give 5; an empty interval gives start minus one.
		return start + count -1;
	}
}
