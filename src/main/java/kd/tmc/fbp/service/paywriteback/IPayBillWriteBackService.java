/*
 * Contract for a pay bill write-back service that takes one untyped parameter object.
 */
package kd.tmc.fbp.service.paywriteback;

public interface IPayBillWriteBackService {
	
	void execute(Object param);
	
}
