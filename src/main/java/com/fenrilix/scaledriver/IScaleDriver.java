package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Batch;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.Closeable;
import java.io.IOException;

/**
 * Interface for communicating with scales.
 * After creating an instance of a scale driver, you must call open() before calling send(), receive() or sendAndReceive().
 * close() and isOpen() can be called at any time.
 * This interface is the same for any driver.
 * Users should hold the driver in a reference to this interface so that driver specific operations are not invoked by
 * mistake.
 *
 * The typical lifecycle of a driver is:
 * - Create driver with c'tor or with DriverFactory.
 * - open() to establish connection.
 * - sendAndReceive() or send(), receive() to actually run one or more Instruction commands against the scale.
 * - close() normal shutdown
 *
 * You should consider the attached hardware state to be invalid after any exception thrown from sendAndReceive,
 * send or receive. The driver must be closed and re-opened to set the hardware state back to a known state
 */
public interface IScaleDriver extends Closeable  {

  /**
   * Sends an instruction to the scale. The reading of the response is delayed until receive() is called.
   * @param instruction the command to send
   * @param state object used to store state information needed to process the command on multiple steps.
   * @throws ValidationException thrown if the instruction cannot be sent because the state of the driver is invalid
   * @throws IOException thrown if any IO error or timeout in underlying socket or serial port.
   * @throws CommandStillExecutingException thrown to indicate that the driver is busy executing the instruction sent.
   */
  void send(Instruction instruction, CommandState state) throws ValidationException, IOException, CommandStillExecutingException;

  /**
   * Returns the response to a command sent using send().
   * @param state object used to store state information needed to process the command on multiple steps.
   * @return the batch response returned by the scale.
   * @throws ValidationException thrown if the batch cannot be read because the state of the driver is invalid.
   * @throws IOException thrown if any IO error or timeout in underlying socket or serial port.
   * @throws CommandStillExecutingException thrown to indicate that the driver is busy executing the instruction sent.
   */
  ResponseBatch receive(CommandState state) throws ValidationException, IOException, CommandStillExecutingException;

  /**
   * Sends a command to the scale and reads the response batch.
   * @param instruction a single command to send
   * @param state object used to store state information needed to process the command on multiple steps.
   * @return the batch response returned by the scale.
   * @throws ValidationException thrown if the batch cannot be sent because the state of the driver is invalid.
   * @throws IOException thrown if any IO error or timeout in underlying socket or serial port.
   * @throws CommandStillExecutingException thrown to indicate that the driver is busy executing the instruction sent.
   */
  ResponseBatch sendAndReceive(Instruction instruction, CommandState state) throws ValidationException, IOException, CommandStillExecutingException;
  ResponseBatch sendAndReceive(Instruction instruction) throws ValidationException, IOException;

  /**
   * Open connection to the scale.
   * This function is used to open a connection to a scale before send or receive commands.
   * @throws ValidationException thrown if the connection cannot be opened because the state of the driver is invalid.
   * @throws IOException thrown if any IO error or timeout in underlying socket or serial port.
   */
  void open() throws ValidationException, IOException;

  /**
   * Checks if the driver is currently connected to a scale.
   * @return true if there is a connection to a scale.
   */
  boolean isOpen();

  /**
   * Get the machine type of the connected scale.
   * @return textual description of connected machine type, or null if not known
   */
  String getScaleType();

  /**
   * Get underlying version of the connected scale. The format of this string is specific to this scale type.
   * @return textual description of connected machine version, or null if not known
   */
  String getScaleVersion();

  /**
   * Checks whether a response batch can be considered successful.
   * The exact definition of success in a response is specific the scale machine type the driver supports.
   * @param responses Batch (response batch) to check
   * @return true if response can be considered successful
   */
  boolean checkResponseOk(Batch responses);
}
