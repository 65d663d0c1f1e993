package com.braletor.engine_common.listener;

/**
 * What CssImpl answers through: each result is a method name and a JSON message, which
 * MainActivity forwards to the game unchanged.
 */
public interface ICustomServiceListener {

    enum FaqEvaluation {
        USEFUL, USELESS
    }

    enum ContactType {
        CELLPHONE, EMAIL, FACEBOOK, GOOGLE, TWITTER
    }

    /**
     * The game names a ticket type by this code.
     */
    enum TicketType {
        PAYMENT(1), GAME(2), BUG(3), REPORT(4);

        private final int type;

        TicketType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    void onResult(String method, String message);
}
