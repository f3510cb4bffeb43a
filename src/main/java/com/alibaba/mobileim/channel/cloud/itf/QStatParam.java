package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Asks whether message roaming is open for the account, and since when (btime).
 */
public class QStatParam extends CloudParam {
}
