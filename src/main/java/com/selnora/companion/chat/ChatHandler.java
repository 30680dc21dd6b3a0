package com.selnora.companion.chat;

import com.selnora.companion.CommonClass;
import com.selnora.companion.chat.correlate.RequestHandle;
import com.selnora.companion.command.CompanionCommandHandler;
import com.selnora.companion.data.Region;
import com.selnora.companion.feature.RegionPoller;
import com.selnora.companion.platform.Services;

import java.util.Optional;

import net.minecraft.client.Minecraft;

/**
 * Static front for one swappable ChatFilterService; every call goes to the currently installed
 * instance.
 */
public final class ChatHandler {
    private ChatHandler() {
        // Utility class
    }

    public enum RegionInfoResponse {
        NONE,
        NO_REGION,
        HAS_BOUNDS,
        MULTIPLE,
        NO_PERMISSION
    }

    /**
     * Per-thread flag marking that a command is being sent by the mod itself.
     * Save/restore (rather than set/clear) keeps this safe if a nested send
     * runs inside an outer one.
     */
    private static final ThreadLocal<Boolean> SENDING_MOD_COMMAND = ThreadLocal.withInitial(() -> false);

    public static boolean isSendingModCommand() {
        return Boolean.TRUE.equals(SENDING_MOD_COMMAND.get());
    }

    public static void runAsModCommand(Runnable action) {
        // The previous value is saved so a nested call restores the outer true instead of clearing
        // it.
        boolean prev = Boolean.TRUE.equals(SENDING_MOD_COMMAND.get());
        SENDING_MOD_COMMAND.set(true);
        try {
            action.run();
        } finally {
            SENDING_MOD_COMMAND.set(prev);
        }
    }

    // Created when the class is initialized; tests can swap it via
    // installServiceForTesting. Volatile so a swap is visible across threads.
    private static volatile ChatFilterService service = createProductionService();

    public static Optional<RequestHandle> noteModCommandSent(String command) {
        return service.noteModCommandSent(command);
    }

    public static void notePlayerCommandSent(String command) {
        service.notePlayerCommandSent(command);
    }

    /**
     * The loaders' hook for a command the player sends (without the leading slash). The mod's own
     * sends pass untouched; a command that CompanionCommandHandler handles is not sent, and any
     * other is noted as the player's. Returns whether the command goes to the server.
     */
    public static boolean onOutgoingCommand(String command) {
        if (isSendingModCommand()) {
            return true;
        }
        if (CompanionCommandHandler.tryHandle(command)) {
            return false;
        }
        notePlayerCommandSent(command);
        return true;
    }

    public static boolean onChatMessage(ChatMessageContext ctx) {
        return service.onMessage(ctx);
    }

    public static boolean onChatMessage(String messageText) {
        return service.onMessage(messageText);
    }

    /**
     * Parser state is reset first, then the poller, then the session state held in CommonClass.
     */
    public static void onDisconnect() {
        service.reset();
        RegionPoller.getInstance().reset();
        CommonClass.resetSessionState();
    }

    public static boolean hasLivePlayerRegionPending() {
        return service.hasLivePlayerRegionPending();
    }

    public static Optional<Integer> consumeRegionListNextPageRequest() {
        return service.consumeRegionListNextPageRequest();
    }

    public static Optional<Integer> peekRegionListNextPageRequest() {
        return service.peekRegionListNextPageRequest();
    }

    public static void clearRegionListNextPageRequest() {
        service.clearRegionListNextPageRequest();
    }

    public static void installServiceForTesting(ChatFilterService testService) {
        service = testService;
    }

    public static void resetService() {
        service = createProductionService();
    }

    private static ChatFilterService createProductionService() {
        // Every dependency is a method reference, so managers are read at call time and may be
        // null before CommonClass.init().
        return new ChatFilterService(
            System::currentTimeMillis,
            CommonClass::getConfig,
            CommonClass::getRegionManager,
            CommonClass::getSelectionManager,
            CommonClass::getQuickRankStateManager,
            CommonClass::getCommandLearner,
            Services.PLATFORM::getLocalPlayerName,
            ChatHandler::resolveCurrentDimension,
            CommonClass::isServerInteractionAllowed
        );
    }

    private static String resolveCurrentDimension() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return mc.level.dimension().location().toString();
        }
        // Fallback used whenever no level is loaded.
        return Region.UNKNOWN_DIMENSION;
    }
}
