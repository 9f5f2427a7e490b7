package com.cyrelio.read.client;

import java.util.Map;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.pos.sdk.card.IPosCardService;
import com.pos.sdk.emvcore.IPosEmvCoreService;
import com.pos.sdk.security.IPosSecurityService;
import com.pos.service.card.PosCardService;
import com.pos.service.emvcore.PosEmvCoreService;
import com.pos.service.security.PosSecurityService;

/**
 * Registers the POS terminal's system-service stand-ins (stubs/com/pos/service/**) with Robolectric's
 * ServiceManager under their Stub descriptors, so that each manager's asInterface gets the local stand-in.
 * Idempotent: one stand-in per service and sandbox. Call it before a manager class is touched.
 */
public final class PosServices {
    private static PosCardService card;
    private static PosEmvCoreService emvCore;
    private static PosSecurityService security;

    private PosServices() {
    }

    public static synchronized void register() throws ClassNotFoundException {
        if (card == null) {
            card = new PosCardService();
        }
        add("com.pos.service.card", IPosCardService.class, "IPosCardService", card);
        if (emvCore == null) {
            emvCore = new PosEmvCoreService();
        }
        add("com.pos.service.emvcore", IPosEmvCoreService.class, "IPosEmvCoreService", emvCore);
        if (security == null) {
            security = new PosSecurityService();
        }
        add("com.pos.service.security", IPosSecurityService.class, "IPosSecurityService", security);
    }

    // The public addBinderService registers under the class's canonical name, which the Stubs do not ask for.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void add(String name, Class<?> type, String descriptor, Object service) throws ClassNotFoundException {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        Class binderType = Class.forName("org.robolectric.shadows.ShadowServiceManager$BinderType");
        ReflectionHelpers.callStaticMethod(ShadowServiceManager.class, "addBinderService",
                ClassParameter.from(Map.class, services),
                ClassParameter.from(String.class, name),
                ClassParameter.from(Class.class, type),
                ClassParameter.from(String.class, descriptor),
                ClassParameter.from(binderType, Enum.valueOf(binderType, "CONCRETE")),
                ClassParameter.from(Object.class, service));
    }
}
