package com.elbevo.cryptowallet.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 클래스별 로그 객체 (java.util.logging 사용)
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    /**
     * FINEST is below the default INFO level of java.util.logging, so these messages are hidden
     * unless configured.
     */
    public void trace(String message) {
        logger.finest(message);
    }

    /**
     * 예외와 스택 트레이스를 로그로 남긴다.
     *
     * @param level 로그 레벨 (1: 에러, 그 외: 경고)
     * @param e     예외
     */
    public void printStackTrace(int level, Throwable e) {
        // Only exactly 1 gives SEVERE; any other value gives WARNING. The message is e.toString().
        logger.log(1 == level ? Level.SEVERE : Level.WARNING, String.valueOf(e), e);
    }
}
