package callara.client.android.library.events.push;

/**
 * Posted when a push brought new professional task counts (kept in SystemPreferencesStore).
 */
public class ReceivePushProfessionalTaskNumEvent {
}
