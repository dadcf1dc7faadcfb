/*
 * Builds an ad RPC context from an RPC context and a percent.
 */
package ru.valvonex.framework.media.adv;

import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;

public interface RpcAdvContextFactory {
	RpcAdvContext create(RpcContext rpcContext, int percent);
}
