/*
 * Launches the EXAplus console under a permissive SecurityManager that watches reflective member
 * access, to show whether the console path touches Swing or the X11 graphics environment. Swing
 * classes only produce a printed stack trace, while X11GraphicsEnvironment access throws and stops
 * that access.
 */
package com.fenrovik.exaplus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.security.Permission;

public class TestConsoleSwinglessness
{
    public static void main(String[] args) throws ClassNotFoundException, SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        SecurityManager oldSecurityManager = System.getSecurityManager();
        // Both checkPermission overrides are empty, so every permission is granted; only
        // checkMemberAccess reports anything.
        SecurityManager securityManager = new SecurityManager()
        {
            @Override
            public void checkPermission(Permission perm)
            {
            }

            @Override
            public void checkPermission(Permission perm, Object context)
            {
            }

            @Override
            public void checkMemberAccess(Class<?> clazz, int which)
            {
                if (clazz.getName().contains("swing"))
                    new AccessControlException("Console is not allowed to use swing components!"+clazz.getName()).printStackTrace();
                if (clazz.getName().contains("sun.awt.X11GraphicsEnvironment")) {
                    final AccessControlException accessControlException = new AccessControlException("Console is not allowed to use X11GraphicsEnvironment components!"+clazz.getName());
                    accessControlException.printStackTrace();
                    throw accessControlException;
                }
            }
        };
        System.setSecurityManager(securityManager);
        // EXAplus is loaded by name and invoked reflectively, so it is linked only after the
        // manager is installed; the String[] is cast to Object so it is passed as one argument
        // rather than spread as varargs.
        Class<?> exaplusClass = Class.forName("com.fenrovik.exaplus.EXAplus");
        Method mainMethod = exaplusClass.getMethod("main", String[].class);
        mainMethod.invoke(null, (Object)args);
    }
}
