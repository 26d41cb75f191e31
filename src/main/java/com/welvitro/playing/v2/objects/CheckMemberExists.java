/*
 * Answers whether a member exists on a class named by the command: the first parameter is a class
 * name loaded with Class.forName, the second a member name. MemberFindHelper searches the whole
 * class hierarchy, and when the plain name matches nothing the search is repeated with the
 * original name and index recovered from the given name. A match pushes true and installs a
 * MemberDescriptionNodeCreator to describe the member; otherwise false is pushed. Both the early
 * failure return and the normal end set mTaskFinishedEvent.
 */
package com.welvitro.playing.v2.objects;

import android.os.SystemClock;
import android.util.Log;

import com.welvitro.TypeInfo.MemberAccess.IndexedNameInfo;
import com.welvitro.TypeInfo.MemberAccess.MemberFindHelper;
import com.welvitro.TypeInfo.MemberAccess.MethodFieldVariant;
import com.welvitro.TypeInfo.MemberAccess.TypeInfoPart;
import com.welvitro.playing.v2.CallResultSerialyzer;
import com.welvitro.tcpMessaging.IMessageSender;

import java.util.ArrayList;

public class CheckMemberExists extends PlayTask
{
    
    @SuppressWarnings("unused")
    boolean                 foundMemberIsField;
    String                  mMemberName;
    @SuppressWarnings("unused")
    String                  mFindedMember;

    public CheckMemberExists(ObjectCommand cmd, IMessageSender messSender)
    {
        super(cmd, messSender);
        
    }

    @Override
    protected void runTaskActions()
    {
        long startTime = SystemClock.uptimeMillis();

        //target class extracting
        Class targetClass;
        try
        {
            targetClass = Class.forName(mCmd.paramVals.get(0));
        }
        catch(ClassNotFoundException cnfe)
        {
            // A class that cannot be loaded is reported as a missing member rather than as a false
            // result.
            mResultsSerialyzer.pushFail(CallResultSerialyzer.CallErrorType.MemberNotFound, null);
            
            //release locks
            mTaskFinishedEvent.set();
            
            return;
        }
        
        Class<?> clazz = targetClass;
        mMemberName = mCmd.paramVals.get(1);

        MethodFieldVariant findedMember = new MethodFieldVariant();
       
        ArrayList<Class<?>> classHierarhy = MemberFindHelper.extractClassHierarhy(clazz);
        ArrayList<TypeInfoPart> typeMembers = new ArrayList<TypeInfoPart>();

        MemberFindHelper.findMembersInHierarhy(mMemberName, typeMembers, classHierarhy);

        if (typeMembers.size() > 0)
        {
            // Only the first matching hierarchy entry is used, and within it a field wins over a
            // method of the same name.
            TypeInfoPart firstType = typeMembers.get(0);
            if (firstType.fields.length > 0)
            {
                findedMember.field = firstType.fields[0];
            }
            else if (firstType.methods.length > 0)
                findedMember.method = firstType.methods[0];
        }

        if (findedMember.field == null && findedMember.method == null)
        {
            // The first search may have left entries that held no usable member, so the list is
            // cleared before the retry.
            typeMembers.clear();
            IndexedNameInfo indexedNameInf =
                    MemberFindHelper.restoreOriginalNameFromIndexed(mMemberName);
            if (indexedNameInf != null)
            {
                MemberFindHelper.findMembersInHierarhy(indexedNameInf.originalName,
                                                       typeMembers,
                                                       classHierarhy);
                // findMemberWithIndex may return null, which the checks below allow for.
                findedMember = MemberFindHelper.findMemberWithIndex(typeMembers, indexedNameInf.index);
            }
        }

       if( findedMember != null && (findedMember.field != null || findedMember.method != null))
       {
           //indicate to callresultSerialyzer that custom
           //Node-serialyzation is used for the member description
           mResultsSerialyzer.pushSuccessResult(true, boolean.class.getName());
           mResultsSerialyzer.setCustomNodeCreator(new MemberDescriptionNodeCreator(findedMember));
       }
        
        // This condition is the exact negation of the one above, so exactly one boolean result is
        // pushed.
        if(findedMember == null || (findedMember.field == null && findedMember.method == null))
        {
            mResultsSerialyzer.pushSuccessResult(false, boolean.class.getName());
        }
        
        // The duration is only logged and has no effect on the answer.
        long duration = SystemClock.uptimeMillis() - startTime;
        Log.i("IMemberFind", String.format("find member %s in class %s completed for %d mseconds",
                                           mCmd.paramVals.get(1),
                                           mCmd.paramVals.get(0),
                                           duration));

        mTaskFinishedEvent.set();
    }

}
