// Stand-in for NeoForge's RegisterPayloadHandlersEvent: hands the mod its side's registrar.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final PayloadRegistrar registrar;

    public RegisterPayloadHandlersEvent(PayloadRegistrar registrar) {
        this.registrar = registrar;
    }

    public PayloadRegistrar registrar(String version) {
        // The version is ignored and the same registrar is always returned, whereas NeoForge makes
        // a new registrar for that version.
        return registrar;
    }
}
