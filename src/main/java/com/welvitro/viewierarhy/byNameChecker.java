/*
 * Matches UI elements whose short id equals a name that can be replaced between searches.
 */
package com.welvitro.viewierarhy;

class byNameChecker implements UIElementFinder.UIElementChecker
{
    private String mElemName;
    public byNameChecker(String name)
    {
        mElemName = name;
    }
    public void setName(String name)
    {
        mElemName = name;
    }
    @Override
    public boolean checkElem(UIElement elem) {
        // mElemName must not be null, or this throws.
        return mElemName.equals(elem.getShortID());
    }
}
