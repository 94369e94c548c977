/*
 * Finds subscriber methods by reflection, one class at a time, and collects them as
 * SubscriberMethod entries in a FindState. A FindState comes from a small shared pool through
 * getNewFindState and is given a class in clazz. findUsingReflectionInSingleClass fills it and
 * moveToSuperclass advances it until clazz becomes null. getMethodsAndRelease then returns the
 * result and resets and pools the state. FindState.checkAdd keeps a method overridden in a
 * subclass only once.
 */
package eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import meta.SubscriberInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethodFinder {
    /*
     * Compilers may add bridge or synthetic methods, which are ignored here.
     * Their modifiers are not public but defined in the Java class file format.
     */
    private static final int BRIDGE = 0x40;
    private static final int SYNTHETIC = 0x1000;

    /**
     * A method with any of these bits set is skipped; e.g. a public static method carries
     * Modifier.STATIC (0x8), so the mask test is nonzero.
     */
    private static final int MODIFIERS_IGNORE = Modifier.ABSTRACT | Modifier.STATIC | BRIDGE | SYNTHETIC;
    public static final Map<Class<?>, List<SubscriberMethod>> METHOD_CACHE = new ConcurrentHashMap<Class<?>, List<SubscriberMethod>>();

    /**
     * At most four idle FindState objects are kept between searches.
     */
    private static final int POOL_SIZE = 4;
    public static final FindState[] FIND_STATE_POOL = new FindState[POOL_SIZE];

    public SubscriberMethodFinder(List<Object> subscriberInfoIndexes, boolean strictMethodVerification,
                           boolean ignoreGeneratedIndex) {

    }

    public final FindState getNewFindState() {
        synchronized (FIND_STATE_POOL) {
            // Takes the first filled slot and nulls it inside the lock, so no two callers get the
            // same state.
            for (int i = 0; i < POOL_SIZE; i++) {
                FindState state = FIND_STATE_POOL[i];
                if (state != null) {
                    FIND_STATE_POOL[i] = null;
                    return state;
                }
            }
        }
        // Pool empty: a fresh state, which getMethodsAndRelease may later pool.
        return new FindState();
    }

    public final List<SubscriberMethod> getMethodsAndRelease(FindState findState) {
        // Copied before the clear below, which would otherwise empty the returned list too.
        List<SubscriberMethod> subscriberMethods = new ArrayList<SubscriberMethod>(findState.subscriberMethods);
        findState.subscriberMethods.clear();
        findState.anyMethodByEventType.clear();
        findState.subscriberClassByMethodKey.clear();
        findState.methodKeyBuilder.setLength(0);
        // Every field goes back to its new-object value so the next user of this state starts
        // clean.
        findState.clazz = null;
        findState.skipSuperClasses = false;
        findState.subscriberInfo = null;
        synchronized (FIND_STATE_POOL) {
            for (int i = 0; i < POOL_SIZE; i++) {
                // Fills the first empty slot; with all four slots taken the state is not kept.
                if (FIND_STATE_POOL[i] == null) {
                    FIND_STATE_POOL[i] = findState;
                    break;
                }
            }
        }
        return subscriberMethods;
    }

    public static class FindState {
        public final List<SubscriberMethod> subscriberMethods = new ArrayList<SubscriberMethod>();
        /**
         * Value per event type is the first Method seen for it, or the FindState itself once a
         * second method makes method-key checks necessary.
         */
        public final Map<Class, Object> anyMethodByEventType = new HashMap<Class, Object>();
        /**
         * Maps a name>eventType key to the class recorded as declaring that method.
         */
        public final Map<String, Class> subscriberClassByMethodKey = new HashMap<String, Class>();
        public final StringBuilder methodKeyBuilder = new StringBuilder(128);

        public Class<?> clazz;
        public boolean skipSuperClasses;
        public SubscriberInfo subscriberInfo;

        public boolean checkAdd(Method method, Class<?> eventType) {
            // The first method for an event type is accepted without building a key.
            Object existing = anyMethodByEventType.put(eventType, method);
            if (existing == null) {
                return true;
            }
            // A second method for this event type: from now on both are checked by their method key
            if (existing instanceof Method) {
                if (!checkMethodKey((Method) existing, eventType)) {
                    // The first method's key is only recorded now; if even that is rejected the
                    // scan fails with IllegalStateException.
                    throw new IllegalStateException();
                }
                // Marker value: later methods of this type go straight to the key check.
                anyMethodByEventType.put(eventType, this);
            }
            return checkMethodKey(method, eventType);
        }

        public final boolean checkMethodKey(Method method, Class<?> eventType) {
            methodKeyBuilder.setLength(0);
            methodKeyBuilder.append(method.getName());
            methodKeyBuilder.append('>').append(eventType.getName());
            // E.g. onMsg taking com.a.Msg gives onMsg>com.a.Msg.
            String methodKey = methodKeyBuilder.toString();
            Class<?> declaringClass = method.getDeclaringClass();
            Class previousClass = subscriberClassByMethodKey.put(methodKey, declaringClass);
            // Accepts when nothing was recorded or the earlier class is the same as or a
            // superclass of this one. Scanning from subclass upward, an override met in the
            // superclass finds previousClass = subclass, which is not assignable from the
            // superclass, so it is rejected.
            if (previousClass != null && !previousClass.isAssignableFrom(declaringClass)) {
                // The method found earlier in a subclass wins
                subscriberClassByMethodKey.put(methodKey, previousClass);
                return false;
            }
            return true;
        }

        public void moveToSuperclass() {
            // Set after the getMethods fallback, which already covered inherited public methods.
            if (skipSuperClasses) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
                String clazzName = clazz.getName();
                // Skip system classes
                if (clazzName.startsWith("java.") || clazzName.startsWith("javax.") || clazzName.startsWith("android.")) {
                    clazz = null;
                }
            }
        }
    }

    public final void findUsingReflectionInSingleClass(FindState findState) {
        Method[] methods;
        try {
            // getDeclaredMethods returns this class's own methods of any access; it can throw when
            // a signature refers to a class that cannot be loaded, which is why Throwable is
            // caught.
            methods = findState.clazz.getDeclaredMethods();
        } catch (Throwable th) {
            // Fall back to the public methods, which already include inherited ones
            methods = findState.clazz.getMethods();
            // Stop climbing, since getMethods already returned inherited public methods.
            findState.skipSuperClasses = true;
        }
        for (Method method : methods) {
            int modifiers = method.getModifiers();
            // Only public instance methods that are not abstract, bridge or synthetic qualify.
            if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & MODIFIERS_IGNORE) == 0) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Exactly one parameter, which becomes the event type; other methods are passed
                // over without error.
                if (parameterTypes.length == 1) {
                    Subscribe subscribeAnnotation = method.getAnnotation(Subscribe.class);
                    if (subscribeAnnotation != null) {
                        Class<?> eventType = parameterTypes[0];
                        // checkAdd rejects a superclass copy of a method already found in a
                        // subclass.
                        if (findState.checkAdd(method, eventType)) {
                            ThreadMode threadMode = subscribeAnnotation.threadMode();
                            findState.subscriberMethods.add
                                    (new SubscriberMethod(method, eventType, threadMode,
                                            subscribeAnnotation.priority(), subscribeAnnotation.sticky()));
                        }
                    }
                }
            }
        }
    }

}
